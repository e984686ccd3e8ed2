package ops.hungerbox.com.hungerboxops.checklist.model;

/**
 * One question. answer_type is one of "temperature_check", "boolean", "image", "text" or
 * "rating"; the flags say whether a photo or a comment may be given and whether the photo is
 * required.
 */
public class Question_data {

    private String id;
    private String question;
    private String answer_type;
    private boolean can_upload;
    private boolean can_comment;
    private boolean is_upload_mandatory;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public boolean getCan_upload() {
        return can_upload;
    }

    public boolean getCan_comment() {
        return can_comment;
    }

    public boolean isIs_upload_mandatory() {
        return is_upload_mandatory;
    }
}
