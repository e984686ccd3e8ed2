package ops.hungerbox.com.hungerboxops.checklist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The checklists of a location with their sets and time slots, as the checklist endpoint sends
 * them. Every nested relation sits under its own "data" key. Times are epoch seconds.
 */
public class Checklist {

    @SerializedName("data")
    private List<CheckListData> data;

    public List<CheckListData> getData() {
        return data;
    }

    /**
     * One checklist; current_time is the server's "now" when the answer was made.
     */
    public static class CheckListData {

        private String name;
        @SerializedName("current_time")
        private long currentTime;
        @SerializedName("checklist_set")
        private CheckListArraySet checkListSet;

        public String getName() {
            return name;
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public CheckListArraySet getCheckListSet() {
            return checkListSet;
        }

        public static class CheckListArraySet {

            @SerializedName("data")
            private List<CheckListArraySetData> checkListSetData;

            public List<CheckListArraySetData> getCheckListSetData() {
                return checkListSetData;
            }

            /**
             * One set of a checklist (for example a cafeteria) with its time slots.
             */
            public static class CheckListArraySetData {

                private String name;
                @SerializedName("question_set")
                private ChecklistQuestionSetList checklistQuestionSetList;

                public String getName() {
                    return name;
                }

                public ChecklistQuestionSetList getChecklistQuestionSetList() {
                    return checklistQuestionSetList;
                }

                public static class ChecklistQuestionSetList {

                    @SerializedName("data")
                    private List<CheckListSetData> checkListSetData;

                    public List<CheckListSetData> getCheckListSetData() {
                        return checkListSetData;
                    }

                    /**
                     * One time slot of a set: its window, its question counts and the id that
                     * opens its questions.
                     */
                    public static class CheckListSetData {

                        private long checklist_set_id;
                        private long start_time;
                        private long end_time;
                        private int total_questions;
                        private int total_filled_questions;

                        public long getChecklist_set_id() {
                            return checklist_set_id;
                        }

                        public long getStart_time() {
                            return start_time;
                        }

                        public long getEnd_time() {
                            return end_time;
                        }

                        public int getTotal_questions() {
                            return total_questions;
                        }

                        public int getTotal_filled_questions() {
                            return total_filled_questions;
                        }
                    }
                }
            }
        }
    }
}
