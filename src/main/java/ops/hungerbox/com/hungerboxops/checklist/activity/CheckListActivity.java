/*
 * Shows the checklist tasks that are live right now for the stored location as swipeable cards,
 * and greets the signed-in user by name. onCreate wires the views and buttons and requests the
 * user once. onResume fetches the checklist each time the screen returns, and a non-empty response
 * feeds setCheckListData, which builds a fresh card adapter and the live count. Paging through the
 * cards changes the background gradient and the status bar color together. A failed checklist
 * request opens a blocking popup: Retry repeats both requests and Cancel closes the screen.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.HardwareHealthActivity;
import ops.hungerbox.com.hungerboxops.checklist.Adapter.CardPagerAdapter;
import ops.hungerbox.com.hungerboxops.checklist.model.CardItem;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;
import ops.hungerbox.com.hungerboxops.checklist.util.ShadowTransformer;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CurrentUser;
import ops.hungerbox.com.hungerboxops.model.CurrentUserResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class CheckListActivity extends AppCompatActivity {

    ImageView ivSchedule, ivBackButton;
    ViewPager mViewPager;
    CardPagerAdapter mCardAdapter;
    ShadowTransformer mCardShadowTransformer;

    /**
     * Holds the last checklist response that carried data; it starts empty and is replaced only
     * when a response has entries.
     */
    public Checklist checklistsData;
    RelativeLayout rlContainer;
    /**
     * Background drawables indexed by page. It stays null until setUpColors runs inside
     * setCheckListData, which happens before the page listener is attached.
     */
    Integer[] colors = null;
    //TextView
    TextView tvLevel, tvName, tvLiveTask;

    ProgressBar pbLoad;
    CardView cvNoActiveCheckList;

    // get Current Time
    long currentTime = 0;
    /**
     * Read from preferences in onCreate. It is 0 when no location was stored, and that 0 is then
     * sent in the request URL.
     */
    private long locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        mViewPager = findViewById(R.id.viewPager);
        rlContainer = findViewById(R.id.rl_container);
        ivSchedule = findViewById(R.id.iv_schedule);
        ivBackButton = findViewById(R.id.iv_back_button);

        tvLevel = findViewById(R.id.tv_level);
        tvName = findViewById(R.id.tv_name);
        tvLiveTask = findViewById(R.id.tv_live_task);

        pbLoad = findViewById(R.id.pb_load);
        cvNoActiveCheckList = findViewById(R.id.cv_no_live_checklist);

        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", MODE_PRIVATE);
        locationId = sharedPreferences.getLong("locationId", 0);

        checklistsData = new Checklist();

        ivSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckListActivity.this, ScheduleActivity.class);
                startActivity(intent);
            }
        });
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckListActivity.this, HardwareHealthActivity.class);
                startActivity(intent);
            }
        });
        // Uses the first page's status bar color, index 0, before any card exists.
        statusBarClr(0);
        // The user's name is requested only here and on Retry, not on every resume.
        fillUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the screen comes back, for example from the
        // schedule screen, so the live cards are rebuilt from fresh data each time.
        getCheckListData(locationId);
    }

    private void getCheckListData(long locationId) {
        String apiUrl = UrlConstant.CHECKLIST;
        // The location id replaces the {cid} placeholder in the URL template, so id 42 puts 42
        // where {cid} stood.
        apiUrl = apiUrl.replace("{cid}", "" + locationId);
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<Checklist> simpleHttpAgent = new SimpleHttpAgent<>(CheckListActivity.this,
                apiUrl, new ResponseListener<Checklist>() {
            @Override
            public void response(Checklist checklistsDataDetails) {
                pbLoad.setVisibility(View.GONE);
                // A null response or an empty data list counts as no checklist. It opens the error
                // popup and leaves any cards already shown in place.
                if(checklistsDataDetails != null && checklistsDataDetails.getData().size() > 0){
                    checklistsData = checklistsDataDetails;
                    setCheckListData(checklistsDataDetails.getData());
                }else{
                    showError("No Checklist Available!");
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String description) {
                pbLoad.setVisibility(View.GONE);
                // No connection and time-out both show the same connection message; any other code
                // shows the server's description.
                if (statusCode == NO_NET_CONNECTION || statusCode == TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(description);
                }
            }
        }, Checklist.class);
        simpleHttpAgent.get();
    }

    private void setCheckListData(List<Checklist.CheckListData> checklistData) {
        // A new adapter is made on each load, so cards from an earlier response do not carry over.
        mCardAdapter = new CardPagerAdapter(CheckListActivity.this);
        // The server's current time arrives in seconds and is taken from the first entry only. It
        // is turned into milliseconds so it can be compared with the slot times below.
        currentTime = checklistData.get(0).getCurrentTime() * 1000L;
        int liveTask = 0;
        for (Checklist.CheckListData checkListData : checklistData) {
            // Skips entries with no set, a set without its data list, or an empty set.
            if(checkListData != null && checkListData.getCheckListSet()!= null && checkListData.getCheckListSet().getCheckListSetData() != null && checkListData.getCheckListSet().getCheckListSetData().size() > 0){
                List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> checklistSetData = checkListData.getCheckListSet().getCheckListSetData();
                for (int i = 0; i < checklistSetData.size(); i++) {
                    List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> setData = checklistSetData.get(i).getChecklistQuestionSetList().getCheckListSetData();
                    for (int j = 0; j < setData.size(); j++) {
                        // A slot counts as live only strictly inside its window. With a start of
                        // 1000 s and an end of 2000 s, a current time of 1500 s qualifies, but
                        // exactly 1000 s or 2000 s does not.
                        if (currentTime > (setData.get(j).getStart_time()*1000L) && currentTime < (setData.get(j).getEnd_time()*1000L)) {
                            // Live slots with zero questions are passed over, and the search goes
                            // on to the next slot.
                            if (setData.get(j).getTotal_questions() != 0) {
                                mCardAdapter.addCardItem(new CardItem(setData, j,
                                        checklistSetData.get(i).getName(),checkListData.getName()));
                                liveTask = liveTask + 1;
                                // Stops at the first live slot with questions, so each
                                // question-set list adds at most one card and liveTask equals the
                                // number of cards added.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The colors must exist before the page listener below can fire, because that listener
        // indexes this array.
        setUpColors();
        tvLiveTask.setText(liveTask + " Live");
        if (mCardAdapter.getCount() > 0) {
            cvNoActiveCheckList.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
            mViewPager.setAdapter(mCardAdapter);
            mViewPager.setPageTransformer(false, mCardShadowTransformer);
            // Keeps three pages on each side of the current one alive, so nearby cards are not
            // rebuilt while swiping.
            mViewPager.setOffscreenPageLimit(3);
            mCardShadowTransformer.enableScaling(true);
            mViewPager.addOnPageChangeListener(pageChangeListener);
        } else {
            // With no live slot, the placeholder card replaces the pager and the count above reads
            // 0 Live.
            cvNoActiveCheckList.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }
    }


    private void setUpColors() {
        colors = new Integer[]{
                R.drawable.gradient_question,
                R.drawable.question_gradient_1,
                R.drawable.gradient_question_2,
                R.drawable.gradient_question_3
        };
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe, position is the page on the left of the visible pair. Taking it
            // modulo four picks the gradient, so page 5 uses index 1, the same as page 1.
            rlContainer.setBackground(getResources().getDrawable(colors[position % colors.length]));
            // The status bar follows the same index, so its color matches the background.
            statusBarClr(position);
        }

        @Override
        public void onPageSelected(int position) { }

        @Override
        public void onPageScrollStateChanged(int state) { }

    };


    private void fillUserData() {
        SimpleHttpAgent<CurrentUserResponse> simpleHttpAgent =
                new SimpleHttpAgent<>(CheckListActivity.this,
                        UrlConstant.CURRENT_USER, new ResponseListener<CurrentUserResponse>() {
                    @Override
                    public void response(CurrentUserResponse currentUserResponse) {
                        updateUserData(currentUserResponse.getUser());
                    }
                }, new ContextErrorListener() {
                    @Override
                    public void handleError(int statusCode, String description) {
                        Toast.makeText(getApplicationContext(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                }, CurrentUserResponse.class);
        simpleHttpAgent.get();
    }

    private void updateUserData(CurrentUser user) {
        // Greets with the first word of the name, so a name of "Ops Lead" shows Hello,Ops.
        tvName.setText("Hello," + user.getName().split(" ")[0]);
    }

    public void statusBarClr(int position) {
        Window window = getWindow();
        // Four status bar colors that run parallel to the four background gradients in
        // setUpColors.
        int statusbarclrs[] = new int[]{R.color.gradient_10, R.color.gradient_20, R.color.gradient_30, R.color.gradient_41};
        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from Lollipop on; older versions keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), statusbarclrs[position % 4]));
        }
    }

    public void showError(String errorDescription) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(
                errorDescription, "Retry", "Cancel",
                new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        // Retry repeats both requests, so a failed greeting is fetched again too.
                        getCheckListData(locationId);
                        fillUserData();
                    }

                    @Override
                    public void onNegativeInteraction() {
                        finish();
                    }
                });
        // The popup is not cancelable, so it only goes away through Retry or Cancel.
        fragment.setCancelable(false);
        // commitAllowingStateLoss lets the popup be added even when a response arrives after the
        // activity has saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back opens the hardware health screen instead of going back. This screen is not finished
        // and stays on the stack beneath it.
        Intent intent = new Intent(this,HardwareHealthActivity.class);
        startActivity(intent);
    }

}
