/*
 * Wraps the JSON "data" array as a list of Question_set_data entries. Gson fills the field by the
 * SerializedName key, not by the Java field name.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question_set {

    @SerializedName("data")
    private List<Question_set_data> question_set_data;

    public List<Question_set_data> getQuestion_set_data() {
        return question_set_data;
    }

    public void setQuestion_set_data(List<Question_set_data> question_set_data) {
        this.question_set_data = question_set_data;
    }
}
