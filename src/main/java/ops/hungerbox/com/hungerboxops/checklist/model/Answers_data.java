/*
 * Holds one answer record: its checklist answer id, the nested Question wrapper and whether it was
 * answered, filled by Gson from fields of those exact names.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

public class Answers_data {

    private String checklist_answer_id;
    private Question question;
    /**
     * A primitive boolean, so it reads as false when the JSON leaves it out.
     */
    private boolean is_answered;

    public String getChecklist_answer_id() {
        return checklist_answer_id;
    }

    public void setChecklist_answer_id(String checklist_answer_id) {
        this.checklist_answer_id = checklist_answer_id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public boolean getIs_answered() {
        return is_answered;
    }

    public void setIs_answered(boolean is_answered) {
        this.is_answered = is_answered;
    }
}
