/*
 * Holds the data for one checklist card: the list of question-set entries from the nested
 * Checklist model, the card's position, a name and a set name, several string fields, an active
 * flag and the parent CheckListData. The constructor fills only the list, position, name and set
 * name. Every other field starts as null, zero or false and keeps that value until its setter is
 * called. The class does no checking or copying of its own.
 */
package ops.hungerbox.com.hungerboxops.checklist.model;

import java.util.List;

public class CardItem {

    /**
     * The list form of the question-set entries, filled by the constructor and replaced through
     * setChecklistDetailSet.
     */
    private List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> checklistDetailSet;
    /**
     * The single-entry counterpart of the list above. Its name differs from the list field only by
     * the case of one letter, and it is read through getcheckListDetailSet.
     */
    private Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData checkListDetailSet;
    private Checklist.CheckListData checkListData;
    private int mTextResource;
    private int mTitleResource;
    /**
     * Stored as given by the caller, with no range check.
     */
    private int position;
    private String name;
    private String checkListSetName;
    private String tvTotalQuestion;
    private String tvTimeTitle;
    private String tvTime;
    private String editText;
    /**
     * A primitive flag, so it is false until setActive is called.
     */
    private boolean isActive;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getChecklistDetailSet.
     */
    public CardItem(List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> checklistDetailSet, int position, String name,String checkListSetName) {
        this.checklistDetailSet = checklistDetailSet;
        this.position = position;
        this.name = name;
        this.checkListSetName = checkListSetName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData getcheckListDetailSet() {
        return checkListDetailSet;
    }

    public Checklist.CheckListData getCheckListData() {
        return checkListData;
    }

    public void setCheckListData(Checklist.CheckListData checkListData) {
        this.checkListData = checkListData;
    }

    public String getCheckListSetName() {
        return checkListSetName;
    }

    public void setCheckListSetName(String checkListSetName) {
        this.checkListSetName = checkListSetName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the same list object that was stored, not a copy.
     */
    public List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> getChecklistDetailSet() {
        return checklistDetailSet;
    }

    public void setChecklistDetailSet(List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> checklistDetailSet) {
        this.checklistDetailSet = checklistDetailSet;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getTvTotalQuestion() {
        return tvTotalQuestion;
    }

    public void setTvTotalQuestion(String tvTotalQuestion) {
        this.tvTotalQuestion = tvTotalQuestion;
    }

    public String getTvTimeTitle() {
        return tvTimeTitle;
    }

    public void setTvTimeTitle(String tvTimeTitle) {
        this.tvTimeTitle = tvTimeTitle;
    }

    public String getTvTime() {
        return tvTime;
    }

    public void setTvTime(String tvTime) {
        this.tvTime = tvTime;
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    public int getText() {
        return mTextResource;
    }

    public int getTitle() {
        return mTitleResource;
    }

}
