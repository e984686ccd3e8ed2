/*
 * Wraps the single Question_data object that Gson maps from the JSON "data" key, much as Answers
 * wraps its array.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

public class Question {

    @SerializedName("data")
    private Question_data question_data;

    public Question_data getQuestion_data() {
        return question_data;
    }

    public void setQuestion_data(Question_data question_data) {
        this.question_data = question_data;
    }
}
