/*
 * Holds the answer list that Gson maps from the JSON "data" array, one Answers_data entry per
 * answer.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

public class Answers {

    @SerializedName("data")
    private Answers_data answers_data[];

    public Answers_data[] getAnswers_data() {
        return answers_data;
    }

    public void setAnswers_data(Answers_data[] answers_data) {
        this.answers_data = answers_data;
    }
}
