package ops.hungerbox.com.hungerboxops.network;

import java.util.Map;

/**
 * What an image upload needs: the target URL, the local file, the "ops" query value (none when
 * null) and extra text fields. The checklist ids name the answer an image belongs to.
 */
public class ImageParamModel {
    String url;
    String filePath;
    String ops;
    Map<String, String> awsFields;
    String checklistSetId;
    String questionId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOps() {
        return ops;
    }

    public void setOps(String ops) {
        this.ops = ops;
    }

    public Map<String, String> getAwsFields() {
        return awsFields;
    }

    public void setAwsFields(Map<String, String> awsFields) {
        this.awsFields = awsFields;
    }

    public void setChecklistSetId(String checklistSetId) {
        this.checklistSetId = checklistSetId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
