/*
 * Holds one question set's progress: end and start times, filled and total question counts, the
 * nested Answers wrapper under "answers", and the set id. Gson maps each field that has no
 * annotation by its exact snake_case name.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

public class Question_set_data {
    /**
     * end_time is a primitive long while start_time is a String, so the two need different
     * handling when compared. A missing end_time reads as 0.
     */
    private long end_time;
    /**
     * Both counts are kept as strings, so they must be parsed before any arithmetic.
     */
    private  String total_filled_questions;
    private  String total_questions;
    @SerializedName("answers")
    private Answers answers;
    private String start_time;
    private String checklist_set_id;

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getTotal_filled_questions() {
        return total_filled_questions;
    }

    public void setTotal_filled_questions(String total_filled_questions) {
        this.total_filled_questions = total_filled_questions;
    }

    public Answers getAnswers() {
        return answers;
    }

    public void setAnswers(Answers answers) {
        this.answers = answers;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getChecklist_set_id() {
        return checklist_set_id;
    }

    public void setChecklist_set_id(String checklist_set_id) {
        this.checklist_set_id = checklist_set_id;
    }


    public String getTotal_questions() {
        return total_questions;
    }

    public void setTotal_questions(String total_questions) {
        this.total_questions = total_questions;
    }
}
