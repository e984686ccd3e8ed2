/*
 * Builds one ViewPager page per checklist card, showing the set's time range, question total,
 * completion percentage, an animated progress bar and an active or completed status. addCardItem
 * keeps mData and mViews the same length by adding a null view slot for each item. instantiateItem
 * fills that slot with the page's CardView, and destroyItem sets it back to null, so getCardViewAt
 * returns null for pages that are not currently built. Tapping a card that still has unanswered
 * questions opens the question screen with a shared-element transition and passes the set id.
 */
package ops.hungerbox.com.hungerboxops.checklist.Adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListQuestionActivity;
import ops.hungerbox.com.hungerboxops.checklist.model.CardItem;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * mData and mViews are parallel lists indexed by page position.
     */
    private List<CardItem> mData;
    /**
     * Stays 0 until the first page is built, then holds that card's elevation for all later pages.
     */
    private float mBaseElevation;
    private List<CardView> mViews;
    /**
     * Must be an Activity, because the click handler casts it to start the scene transition.
     */
    private Context context;


    public CardPagerAdapter(Context context) {

        mData = new ArrayList<>();
        mViews = new ArrayList<>();
        this.context=context;
    }

    /**
     * The null placeholder keeps mViews as long as mData, so instantiateItem can later set this
     * position. Nothing here notifies the pager of the change.
     */
    public void addCardItem(CardItem item) {
        mViews.add(null);
        mData.add(item);

    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page itself as the key, so comparing identities is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_pager_adapter, container, false);

        container.addView(view);



        final CardView cardView = view.findViewById(R.id.cardView);
        final ProgressBar progressBar=view.findViewById(R.id.pb_question_complete);
        final ImageView ivTimeImage=view.findViewById(R.id.iv_time_image);
        final TextView tvMission=view.findViewById(R.id.tv_time_title);
        TextView tvTotalQuestion=view.findViewById(R.id.tv_total_question);
        ImageView ivLiveCardImage=view.findViewById(R.id.iv_live_card_image);
        TextView tvTime=view.findViewById(R.id.tv_time);
        TextView tvStatusChecklist=view.findViewById(R.id.tv_status_checklist);
        TextView tvCompletePercent=view.findViewById(R.id.tv_complete_percent);
        TextView tvCafeName=view.findViewById(R.id.tv_cafe_name);



        // Each CardItem holds a list of sets and an index into it. The set at that index supplies
        // every value shown on this card.
        final Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData checkListSetData  =   mData.get(position).getChecklistDetailSet().get(mData.get(position).getPosition());

        String cafe_name=mData.get(position).getName();
        String card_content = mData.get(position).getCheckListSetName();

        // Only the first built page sets the base, which later pages reuse. With a base of 2, the
        // maximum elevation becomes 2 * 8 = 16.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Names containing "weekly", in any case, show a date range. Other names show a time range
        // made from the text before the first comma of each formatted time.
        if (card_content.trim().toLowerCase().contains("weekly")){
            tvTime.setText(DateTimeUtil.getDateStringFor(checkListSetData.getStart_time())+ " - "+ DateTimeUtil.getDateStringFor(checkListSetData.getEnd_time()));

        }else {
            tvTime.setText(DateTimeUtil.getTimeStringFor(checkListSetData.getStart_time()).split(",")[0]+" - "+DateTimeUtil.getTimeStringFor(checkListSetData.getEnd_time()).split(",")[0]);
        }
        tvMission.setText(card_content);
        tvMission.setSelected(true);
        tvCafeName.setText("( "+cafe_name+" )");
        tvTotalQuestion.setText("Total Question "+checkListSetData.getTotal_questions());
        // The ratio is truncated toward zero. For example, 3 filled of 8 gives 37.5, which shows
        // as 37%.
        tvCompletePercent.setText(new Double(((double)checkListSetData.getTotal_filled_questions()/(double)checkListSetData.getTotal_questions()) * 100).intValue()+"%");



        // Animates the bar from its current progress to the same percentage over 500 ms, slowing
        // toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress",new Double(((double)checkListSetData.getTotal_filled_questions()/(double)checkListSetData.getTotal_questions()) * 100).intValue());
        animation.setDuration (500); //in milliseconds
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();
        // Completed requires filled to equal total exactly. Only the active branch sets the green
        // image, so a completed card keeps the layout's image.
        if (checkListSetData.getTotal_filled_questions() == checkListSetData.getTotal_questions())
        {
            tvStatusChecklist.setText("COMPLETED");
        }else{
            ivLiveCardImage.setImageResource(R.drawable.round_green);
            tvStatusChecklist.setText("ACTIVE");
        }


        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the counts captured when the page was built. Because this check uses >=, a
                // card with more filled than total questions shows ACTIVE but only toasts when
                // tapped.
                if (checkListSetData.getTotal_filled_questions() >= checkListSetData.getTotal_questions()) {
                    Toast.makeText(context, "All question are already answered!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The names "mission", "a" and "b" must match the transition names in the
                    // opened screen for the shared-element animation to pair views.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) context,

                                    Pair.create((View) tvMission, "mission"),

                                    Pair.create((View) ivTimeImage, "a"),
                                    Pair.create((View) progressBar, "b"));
                    Intent intent = new Intent(context, CheckListQuestionActivity.class);
                    intent.putExtra("question_id", checkListSetData.getChecklist_set_id());
                    context.startActivity(intent, options.toBundle());
                }
            }
        });
        // Records the card so getCardViewAt can return it while this page exists.
        mViews.set(position, cardView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        container.removeView((View) object);
        // Clears the slot, so getCardViewAt returns null for a page the pager has dropped.
        mViews.set(position, null);
    }

    /**
     * Returns the backing list itself. Adding to it directly leaves mViews shorter than mData, and
     * instantiateItem's set call for the new position would then throw.
     */
    public List<CardItem> getItem()
    {
        return mData;
    }
}
