/*
 * Robolectric tests drive the checklist screens against a stub server whose tables, reached
 * through Store, they read and edit directly. Each test opens a screen, waits with idleUntil for
 * its asynchronous fetch, and follows the intent it starts by building the next activity from
 * getNextStartedActivity. Answers are typed or clicked into views and sent with a synthetic left
 * swipe, then checked by polling the server's checklist_answers rows. Store is edited before the
 * screen whose fetch must see the change is built. Several helpers assert while they wait, so a
 * screen that never reaches the awaited state fails inside the helper.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.checklist.Adapter.CardAdapter;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListActivity;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListQuestionActivity;
import ops.hungerbox.com.hungerboxops.checklist.activity.PointSucessActivity;
import ops.hungerbox.com.hungerboxops.checklist.activity.ScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Checklists (issue 9): the live cards, the schedule, answering a slot's questions by swiping, the
 * points screen, and the rules these rest on. The seed (stubs/server/seed/checklist.json) gives
 * location 10 the checklists "Daily Hygiene" (sets Kitchen: slots 10 done, 11 missed, 12 live,
 * 13 upcoming; Counter: 21 partly done, 22 live with its first question answered) and
 * "Weekly Deep Clean" (set Store: slot 31 live).
 */
public class ChecklistTest extends AppTestBase {

    @Before
    public void loggedInAtCafeA() {
        // The login comes first so the location preference is written for the logged-in session.
        loginAs("ops");
        // commit() writes synchronously, so the location is stored before any activity in the test
        // is built and reads it.
        prefs().edit().putLong("locationId", 10).commit();
    }

    @Test
    public void checklistScreenShowsTheUserAndOneCardPerLiveSet() {
        CheckListActivity home = openChecklists();

        assertEquals("Hello,Ravi", text(home, R.id.tv_name));
        // Three live slots make three cards, one per set: Kitchen slot 12, Counter slot 22 and
        // Store slot 31.
        assertEquals("3 Live", text(home, R.id.tv_live_task));
        View kitchen = page(home, 0);
        assertEquals("Daily Hygiene", text(kitchen, R.id.tv_time_title));
        assertEquals("( Cafe A Kitchen )", text(kitchen, R.id.tv_cafe_name));
        assertEquals("Total Question 5", text(kitchen, R.id.tv_total_question));
        // Kitchen's live slot has none of its five questions answered, so 0 of 5 gives 0%.
        assertEquals("0%", text(kitchen, R.id.tv_complete_percent));
        assertEquals("ACTIVE", text(kitchen, R.id.tv_status_checklist));
        // Counter's live slot has one of its two questions answered, so 1 of 2 gives 50%.
        assertEquals("50%", text(page(home, 1), R.id.tv_complete_percent));
        // a weekly checklist shows its slot's dates
        assertTrue(text(page(home, 2), R.id.tv_time).matches("\\d\\d \\w{3} \\d{4} - \\d\\d \\w{3} \\d{4}"));
    }

    @Test
    public void scheduleShowsEachSlotStateAndTheLiveSlotOpensItsQuestions() {
        CheckListActivity home = openChecklists();
        // The schedule icon starts ScheduleActivity; its intent is taken from the home screen's
        // queue and built here.
        home.findViewById(R.id.iv_schedule).performClick();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        List<GridView> grids = new ArrayList<>();
        // The grids fill asynchronously, so the view tree is walked again on each poll; clearing
        // first stops grids from earlier polls piling up in the list.
        assertTrue(idleUntil(() -> {
            grids.clear();
            collect(schedule.getWindow().getDecorView(), GridView.class, grids);
            // Three grids, one per set, and the Kitchen grid showing all four of its slots 10 to
            // 13.
            return grids.size() == 3 && grids.get(0).getChildCount() == 4;
        }));

        // In Kitchen order, slot 10 is done, 11 missed, 12 live and 13 upcoming, each shown by its
        // own label.
        assertEquals(R.id.tv_time_completed, shownState(grids.get(0).getChildAt(0)));
        assertEquals(R.id.tv_time_not_completed, shownState(grids.get(0).getChildAt(1)));
        assertEquals(R.id.tv_time_active, shownState(grids.get(0).getChildAt(2)));
        assertEquals(R.id.tv_time, shownState(grids.get(0).getChildAt(3)));
        assertEquals(R.id.tv_time_partially_completed, shownState(grids.get(1).getChildAt(0)));
        // Tapping an upcoming slot starts nothing and only shows a toast.
        grids.get(0).getChildAt(3).findViewById(R.id.tv_time).performClick();
        assertEquals("This checklist will open soon", ShadowToast.getTextOfLatestToast());

        // The second child of the Counter grid is live slot 22.
        grids.get(1).getChildAt(1).findViewById(R.id.tv_time_active).performClick();
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(CheckListQuestionActivity.class.getName(), open.getComponent().getClassName());
        // The extra named question_id carries the slot id, 22 here, not a question id.
        assertEquals(22L, open.getLongExtra("question_id", 0));

        // the done slot's row, recycled for the upcoming slot, shows that slot's state alone
        View recycled = grids.get(0).getAdapter().getView(3, grids.get(0).getChildAt(0), grids.get(0));
        // Child 0 shows the completed label; shownState fails with "two states shown" if that
        // label stays visible after the row is rebound to slot 13.
        assertEquals(R.id.tv_time, shownState(recycled));
    }

    @Test
    public void scheduleListShowsAgainWhenALaterFetchHasChecklists() {
        // The copy keeps the rows so they can be put back after the table is emptied.
        List<JsonObject> checklists = new ArrayList<>(Store.table("checklists"));
        Store.table("checklists").clear();
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        View list = controller.get().findViewById(R.id.rl_container);
        View none = controller.get().findViewById(R.id.tv_no_schedule);
        // With no checklists on the server the schedule shows its empty message.
        assertTrue(idleUntil(() -> none.getVisibility() == View.VISIBLE));

        Store.table("checklists").addAll(checklists);
        // Pausing and resuming makes the screen fetch again, and this time it finds the restored
        // checklists.
        controller.pause().resume();
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE));
        // The empty message must be hidden again once rows come back, not only the list shown.
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void answeringEveryTypeBySwipingStoresEachAnswerAndEndsOnThePointsScreen() throws Exception {
        // Card 0 is the Kitchen set, whose live slot is 12 with questions 71 to 75.
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 0);
        assertEquals("Daily Hygiene", text(questions, R.id.tv_mission_type));

        // The first question takes a temperature and a comment together, both stored in one answer
        // row.
        assertEquals("Question 1 of 5", text(questions, R.id.tv_question_number));
        ((EditText) questions.findViewById(R.id.et_temp)).setText("37.5");
        ((EditText) questions.findViewById(R.id.et_comment)).setText("Anil");
        // The swipe both submits the answer and moves on; answered then polls until the server
        // marks the row.
        swipeLeft(questions);
        assertEquals(37.5, answered(12, 71).get("temperature_ans").getAsDouble(), 0);
        assertEquals("Anil", answered(12, 71).get("comment").getAsString());

        assertEquals("Question 2 of 5", text(questions, R.id.tv_question_number));
        // The second question is yes or no, stored as boolean_ans.
        questions.findViewById(R.id.rb_yes).performClick();
        swipeLeft(questions);
        assertTrue(answered(12, 72).get("boolean_ans").getAsBoolean());

        assertEquals("Question 3 of 5", text(questions, R.id.tv_question_number));
        ((EditText) questions.findViewById(R.id.et_comment)).setText("Ovens");
        swipeLeft(questions);
        assertEquals("Ovens", answered(12, 73).get("text_ans").getAsString());

        assertEquals("Question 4 of 5", text(questions, R.id.tv_question_number));
        ((RatingBar) questions.findViewById(R.id.ratingBar)).setRating(4);
        swipeLeft(questions);
        assertEquals(4, answered(12, 74).get("rating").getAsInt());

        assertEquals("Question 5 of 5", text(questions, R.id.tv_question_number));
        takePhoto(questions);
        // After a photo the upload button shows the stored file name instead of its label.
        assertEquals("Upload_Image_4.jpg", text(questions, R.id.bt_upload_pic));
        swipeLeft(questions);
        assertEquals("Upload_Image_4.jpg", answered(12, 75).get("file_name").getAsString());
        // Once the last of the five is answered the screen starts the points screen.
        assertEquals(PointSucessActivity.class.getName(),
                shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastAnswerOpensThePointsScreenThenTheChecklistsAgain() {
        // Card 1 is Counter slot 22, which has two questions, 81 answered already and 82 left.
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 1);
        // the Counter slot's first question is answered already: it is skipped
        assertEquals("Question 2 of 2", text(questions, R.id.tv_question_number));
        questions.findViewById(R.id.rb_no).performClick();
        swipeLeft(questions);
        // Choosing no stores false, not an absent answer.
        assertFalse(answered(22, 82).get("boolean_ans").getAsBoolean());

        PointSucessActivity points = Robolectric.buildActivity(PointSucessActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        assertNotNull(points.findViewById(R.id.viewKonfetti));
        // Three seconds of main-looper time lets the points screen run its delayed step, finish
        // itself and start the checklist screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(points.isFinishing());
        CheckListActivity home = Robolectric.buildActivity(CheckListActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        // The new checklist screen fetches again, so its three cards are awaited before reading
        // them.
        assertTrue(idleUntil(() -> pager(home).getChildCount() == 3));
        assertEquals("COMPLETED", text(page(home, 1), R.id.tv_status_checklist));
        // Both Counter questions now answered gives 2 of 2, so 100% and COMPLETED.
        assertEquals("100%", text(page(home, 1), R.id.tv_complete_percent));
    }

    @Test
    public void slotWhoseTimeIsOverOrWithoutQuestionsShowsWhy() {
        CheckListActivity home = openChecklists();
        // start_min and end_min are minutes from now in the stub, so an end of -1 means slot 12
        // has just ended; the cards were loaded before this, so card 0 still opens it.
        Store.find("checklist_slots", "id", 12).addProperty("end_min", -1);
        // Set 2 is Counter; with its questions gone its live slot has nothing to ask.
        Store.table("checklist_questions").removeIf(q -> q.get("set_id").getAsInt() == 2);

        // The question screen fetches after the edits, so it sees the slot over and reports it in
        // a popup.
        CheckListQuestionActivity over = openQuestionsOfCard(home, 0);
        assertTrue(idleUntil(() -> "Time over for this checklist".equals(popup(over))));
        CheckListQuestionActivity empty = openQuestionsOfCard(home, 1);
        assertTrue(idleUntil(() -> "No Question Available!".equals(popup(empty))));
    }

    @Test
    public void temperatureFieldTakesOnlyANumberWithOneDecimalAndTheBandsAreChecked() {
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 0);
        EditText temp = questions.findViewById(R.id.et_temp);

        // The field keeps at most one decimal: appending a second digit after the point is refused
        // and the text stays 37.5.
        temp.setText("37.5");
        temp.append("5");
        assertEquals("37.5", temp.getText().toString());
        temp.setText("");
        // A leading point and a letter are both refused, so the field stays empty.
        temp.append(".");
        temp.append("a");
        assertEquals("", temp.getText().toString());
        // deleting the digit of "3." would leave a lone point: refused
        temp.setText("3.");
        // Deleting the 3 of "3." would leave only ".", so the edit is undone.
        temp.getText().delete(0, 1);
        assertEquals("3.", temp.getText().toString());

        // 42 passes the input filter but lies outside the 35.0 to 41.0 band checked on swipe.
        temp.setText("42");
        ((EditText) questions.findViewById(R.id.et_comment)).setText("Anil");
        swipeLeft(questions);
        // The swipe is refused with a toast, the screen stays on question 1 and nothing is sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Temperatures between 35.0-41.0 degree C"));
        assertEquals("Question 1 of 5", text(questions, R.id.tv_question_number));
        assertFalse(row(12, 71).get("is_answered").getAsBoolean());
    }

    @Test
    public void onlyTheFirstLiveSlotWithQuestionsOfEachSetMakesACard() {
        // a second live slot in the Kitchen set, and no questions left in the weekly Store set
        JsonObject later = new JsonObject();
        // A slot from 10 minutes ago to 60 minutes ahead is live, so Kitchen gets a second live
        // slot.
        later.addProperty("set_id", 1);
        later.addProperty("start_min", -10);
        later.addProperty("end_min", 60);
        Store.insert("checklist_slots", later);
        // Set 3 is Store; without questions its live slot 31 makes no card.
        Store.table("checklist_questions").removeIf(q -> q.get("set_id").getAsInt() == 3);

        CheckListActivity home = openChecklists();
        // Kitchen and Counter remain: two cards, not three, because the extra Kitchen slot adds
        // none.
        assertEquals("2 Live", text(home, R.id.tv_live_task));
        assertEquals(2, pager(home).getAdapter().getCount());
        // The Kitchen card still opens slot 12, the first live slot of the set, not the one just
        // added.
        assertEquals(12L, openedSlot(home, 0));

        // no live slot at all: the "no live checklist" card instead of the pager
        Store.table("checklist_slots").removeIf(s -> s.get("start_min").getAsInt() < 0 && s.get("end_min").getAsInt() > 0);
        // A fresh screen is built because the cards already shown were fetched before the slots
        // were removed.
        CheckListActivity none = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        assertTrue(idleUntil(() -> "0 Live".equals(text(none, R.id.tv_live_task))));
        assertEquals(View.VISIBLE, none.findViewById(R.id.cv_no_live_checklist).getVisibility());
        assertEquals(View.GONE, pager(none).getVisibility());
    }

    @Test
    public void answerThatDidNotReachTheServerIsAskedAgainOnRetry() {
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 0);
        ((EditText) questions.findViewById(R.id.et_temp)).setText("37.5");
        ((EditText) questions.findViewById(R.id.et_comment)).setText("Anil");
        // Port 1 on the loopback address takes no connection, so the answer request fails.
        pointAt(app, "http://127.0.0.1:1");
        swipeLeft(questions);
        // The failure shows a popup, though the screen has already moved to question 2.
        assertTrue(idleUntil(() -> "No Internet Connection".equals(popup(questions))));
        assertEquals("Question 2 of 5", text(questions, R.id.tv_question_number));

        // The server is restored before the popup's button is tapped, so the retry reaches it.
        pointAt(app, server.url());
        questions.getSupportFragmentManager().findFragmentByTag("success").getView().findViewById(R.id.tv_ok_exit).performClick();
        // Tapping the popup's button takes the screen back to the question whose answer was lost.
        assertTrue(idleUntil(() -> "Question 1 of 5".equals(text(questions, R.id.tv_question_number))));
        ((EditText) questions.findViewById(R.id.et_temp)).setText("37.5");
        ((EditText) questions.findViewById(R.id.et_comment)).setText("Anil");
        swipeLeft(questions);
        assertEquals(37.5, answered(12, 71).get("temperature_ans").getAsDouble(), 0);
    }

    @Test
    public void galleryPictureThatIsNoFileIsNotTaken() {
        // With can_upload set, Counter's remaining question 82 shows the upload button.
        Store.find("checklist_questions", "id", 82).addProperty("can_upload", true);
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 1);
        // The positive button of the chooser dialog starts the gallery pick.
        Intent pick = openPicker(questions, DialogInterface.BUTTON_POSITIVE, Intent.ACTION_PICK);
        // a picture the gallery hands from a provider that answers no cursor
        shadowOf(questions).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone.gallery/images/1")));

        // When no file can be read from the returned picture, the screen shows a toast and leaves
        // the button's label unchanged.
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("Upload Photo", text(questions, R.id.bt_upload_pic));
    }

    @Test
    public void refusedImageAnswerShowsTheServersMessage() throws Exception {
        // The picture is needed for question 82 to be answerable.
        Store.find("checklist_questions", "id", 82).addProperty("can_upload", true);
        CheckListQuestionActivity questions = openQuestionsOfCard(openChecklists(), 1);
        questions.findViewById(R.id.rb_yes).performClick();
        takePhoto(questions);
        // Ending slot 22 after the photo is taken makes the server refuse the answer on swipe.
        Store.find("checklist_slots", "id", 22).addProperty("end_min", -1);

        swipeLeft(questions);
        assertTrue(idleUntil(() -> "Time over for this checklist".equals(popup(questions))));
        // The refused answer leaves the row unanswered.
        assertFalse(row(22, 82).get("is_answered").getAsBoolean());
    }

    /** The checklist screen as the drawer opens it, once its cards are in. */
    private CheckListActivity openChecklists() {
        CheckListActivity home = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        // The name label is set and either the pager has a card or the no-live card is shown,
        // covering both outcomes of the fetch.
        assertTrue(idleUntil(() -> text(home, R.id.tv_name).startsWith("Hello")
                && (pager(home).getChildCount() > 0 || home.findViewById(R.id.cv_no_live_checklist).isShown())));
        return home;
    }

    /** Taps a card and opens the question screen it asks for, once its questions are asked for. */
    private CheckListQuestionActivity openQuestionsOfCard(CheckListActivity home, int card) {
        page(home, card).performClick();
        CheckListQuestionActivity questions = Robolectric.buildActivity(CheckListQuestionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The progress bar goes once the slot's questions have been fetched.
        assertTrue(idleUntil(() -> questions.findViewById(R.id.pb_load).getVisibility() == View.GONE));
        return questions;
    }

    private long openedSlot(CheckListActivity home, int card) {
        page(home, card).performClick();
        // Reads the slot id from the question_id extra of the intent the card starts.
        return shadowOf(home).getNextStartedActivity().getLongExtra("question_id", 0);
    }

    /** A left fling across the question card, as a finger makes it. */
    private static void swipeLeft(CheckListQuestionActivity questions) {
        View card = questions.findViewById(R.id.cv_question_layout);
        long t = SystemClock.uptimeMillis();
        // Five points from x 600 to 50 at y 100: a leftward drag of 550 pixels.
        float[] xs = {600, 450, 300, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            // First event presses, last lifts, the three between move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart, so the drag lasts 80 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], 100, 0);
            card.dispatchTouchEvent(e);
            // Each obtained event is recycled once dispatched.
            e.recycle();
        }
        // Runs the work the fling posted, such as the answer request and page change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Camera button, Allow, "Camera", the camera app's photo, and the preview shown. */
    private static void takePhoto(CheckListQuestionActivity questions) throws Exception {
        // The negative chooser button is the camera choice, so the capture intent is the one
        // answered.
        answerCamera(questions, openPicker(questions, DialogInterface.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE));
        // The preview shows once the returned photo has been handled.
        assertTrue(idleUntil(() -> questions.findViewById(R.id.iv_upload_pic).getVisibility() == View.VISIBLE));
    }

    /** Upload button, Allow, the chooser's button; the intent the screen then starts with that action. */
    private static Intent openPicker(CheckListQuestionActivity questions, int button, String action) {
        questions.findViewById(R.id.bt_upload_pic).performClick();
        assertTrue(grantAsked(questions));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Intents started for a result are discarded until the one with the wanted action is
        // reached.
        do {
            started = shadowOf(questions).getNextStartedActivityForResult().intent;
        } while (!action.equals(started.getAction()));
        return started;
    }

    /** The stored answer of the slot's question, once the server has it. */
    private static JsonObject answered(int slot, int question) {
        // Polls until the server marks the row answered, then reads it again so the returned row
        // holds the answer.
        assertTrue(idleUntil(() -> row(slot, question).get("is_answered").getAsBoolean()));
        return row(slot, question);
    }

    /** The server's answer row of the slot's question. */
    private static JsonObject row(int slot, int question) {
        // Scans the slot's answer rows for the one of the given question.
        for (JsonObject a : Store.where("checklist_answers", "slot_id", slot)) {
            if (a.get("question_id").getAsInt() == question) {
                return a;
            }
        }
        // A missing row fails the test rather than returning null.
        throw new AssertionError("no answer row for question " + question);
    }

    /** The message of the error popup on screen, or null. */
    private static String popup(AppCompatActivity activity) {
        // The error popup is the fragment tagged "success"; it is null before it is added and its
        // view is null until created.
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("success");
        return popup == null || popup.getView() == null ? null
                : ((TextView) popup.getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static ViewPager pager(Activity home) {
        return home.findViewById(R.id.viewPager);
    }

    /** The card of the given page, once the pager has made it. */
    private static View page(CheckListActivity home, int card) {
        CardAdapter cards = (CardAdapter) pager(home).getAdapter();
        // The pager makes card views lazily, so this waits until the adapter has the card and its
        // view exists.
        assertTrue(idleUntil(() -> cards.getCount() > card && cards.getCardViewAt(card) != null));
        return cards.getCardViewAt(card);
    }

    /** The id of the one state label a schedule slot shows. */
    private static int shownState(View slot) {
        // Stays 0 when no label is visible.
        int shown = 0;
        for (int id : new int[]{R.id.tv_time, R.id.tv_time_active, R.id.tv_time_not_completed,
                R.id.tv_time_partially_completed, R.id.tv_time_completed}) {
            if (slot.findViewById(id).getVisibility() == View.VISIBLE) {
                // A second visible label fails, so a stale state from a recycled row is caught.
                assertEquals("two states shown", 0, shown);
                shown = id;
            }
        }
        return shown;
    }

    /**
     * Depth-first from the root, the root itself included, adding each view of the given type in
     * tree order.
     */
    private static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    private static String text(Activity activity, int id) {
        // Fails with a cast or null error if the id is not a TextView in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // The same lookup within one view, used for cards and grid rows.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
