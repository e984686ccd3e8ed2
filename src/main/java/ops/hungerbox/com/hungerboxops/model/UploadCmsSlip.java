/*
 * Holds a CMS slip upload, with a supervisor slip reference, a transaction reference, a file URL
 * and an ops_app flag mapped to snake_case keys by Gson. success has no annotation, so Gson reads
 * and writes it under its own name. The int fields stay 0 when their keys are absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UploadCmsSlip {

    @SerializedName("supervisor_slip_ref")
    String supervisorSlipRef;
    private int success;
    @SerializedName("txn_ref")
    String txnRef;
    @SerializedName("ops_app")
    int opsApp;
    @SerializedName("file_url")
    String fileUrl;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getSupervisorSlipRef() {
        return supervisorSlipRef;
    }

    public void setSupervisorSlipRef(String supervisorSlipRef) {
        this.supervisorSlipRef = supervisorSlipRef;
    }

    public String getTxnRef() {
        return txnRef;
    }

    public void setTxnRef(String txnRef) {
        this.txnRef = txnRef;
    }

    public int getOpsApp() {
        return opsApp;
    }

    public void setOpsApp(int opsApp) {
        this.opsApp = opsApp;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
