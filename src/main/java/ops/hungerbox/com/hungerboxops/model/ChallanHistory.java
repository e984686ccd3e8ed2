/*
 * Gson parses challan records into this model. The nested classes mirror the two wrapper levels of
 * "file", so the image path is reached through getFileDownload().getFileDownload().getFilePath(),
 * and either step is null when its key is absent. The dates are kept as the strings the server
 * sends and are not parsed.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded challan. status is one of "verified", "failed", "reviewed" or "new". The image
 * path sits two levels down: {"file":{"data":{"file_path":...}}}.
 */
public class ChallanHistory {
    @SerializedName("amount")
    private double amount;
    @SerializedName("bank_name")
    private String bankName;
    @SerializedName("deposit_date")
    private String depositDate;
    @SerializedName("uploaded_date")
    private String uploadedDate;
    @SerializedName("status")
    private String status;
    @SerializedName("file")
    private FileDownloadResponse fileDownload;

    public double getAmount() {
        return amount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDepositDate() {
        return depositDate;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public String getStatus() {
        return status;
    }

    public FileDownloadResponse getFileDownload() {
        return fileDownload;
    }

    /**
     * Exists only to unwrap the "data" key of the file object.
     */
    public static class FileDownloadResponse {
        @SerializedName("data")
        private FileDownload fileDownload;

        public FileDownload getFileDownload() {
            return fileDownload;
        }
    }

    public static class FileDownload {
        /** An absolute URL of the challan image. */
        @SerializedName("file_path")
        private String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
