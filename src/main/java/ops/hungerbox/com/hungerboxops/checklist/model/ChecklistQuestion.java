package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

/**
 * The questions of one checklist slot, with the checklist's name and the server's time (epoch
 * seconds). The question_set list holds the slot itself.
 */
public class ChecklistQuestion {

    /**
     * Null when the server sends no "data" key.
     */
    @SerializedName("data")
    private ChecklistQuestionData data;

    public ChecklistQuestionData getData() {
        return data;
    }

    public static class ChecklistQuestionData {

        private String name;
        private long time;
        private Question_set question_set;

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }

        public Question_set getQuestion_set() {
            return question_set;
        }
    }
}
