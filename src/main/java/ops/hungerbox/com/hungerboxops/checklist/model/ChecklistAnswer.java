package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to one checklist question, sent as JSON or as the text parts of an image upload
 * (same names). A rating or temperature of 0 and a null boolean mean "not answered".
 */
public class ChecklistAnswer {
    @SerializedName("id")
    String id;
    @SerializedName("comment")
    String comment;
    @SerializedName("textAns")
    String textAns;
    @SerializedName("rating")
    int rating;
    @SerializedName("booleanAns")
    Boolean booleanAns;
    @SerializedName("file_url")
    String fileUrl;
    @SerializedName("temperatureAns")
    double temperatureAns;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTextAns() {
        return textAns;
    }

    public void setTextAns(String textAns) {
        this.textAns = textAns;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Boolean isBooleanAns() {
        return booleanAns;
    }

    public void setBooleanAns(Boolean booleanAns) {
        this.booleanAns = booleanAns;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public double getTemperatureAns() {
        return temperatureAns;
    }

    public void setTemperatureAns(double temperatureAns) {
        this.temperatureAns = temperatureAns;
    }
}
