package ops.hungerbox.com.hungerboxops.checklist.util;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import ops.hungerbox.com.hungerboxops.checklist.Adapter.CardAdapter;

/**
 * Lifts the card a pager is settling on: while the pages scroll, the card coming into place gets
 * up to {@link CardAdapter#MAX_ELEVATION_FACTOR} times the base elevation (and, with scaling on,
 * up to {@link #SCALE_GAIN} more size) while the card leaving loses it in step.
 * It registers itself as the pager's page listener; it only looks at its own adapter and skips
 * positions that adapter no longer has or whose page is not alive.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * Extra size of the settled card when scaling is on: 0.1 makes it 110 %.
     */
    private static final float SCALE_GAIN = 0.1f;

    private final ViewPager viewPager;
    private final CardAdapter adapter;
    private float lastOffset;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Turns the size effect on or off, growing or shrinking the current card at once.
     */
    public void enableScaling(boolean enable) {
        CardView current = cardAt(viewPager.getCurrentItem());
        if (current != null && enable != scalingEnabled) {
            float scale = enable ? 1 + SCALE_GAIN : 1;
            current.animate().scaleX(scale).scaleY(scale);
        }
        scalingEnabled = enable;
    }

    /**
     * The work is done in {@link #onPageScrolled}, which knows which card comes and which goes.
     */
    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling back, the offset falls: the card at position + 1 is leaving, position coming.
        boolean goingLeft = lastOffset > positionOffset;
        int leaving = goingLeft ? position + 1 : position;
        int coming = goingLeft ? position : position + 1;
        float progress = goingLeft ? 1 - positionOffset : positionOffset;
        lastOffset = positionOffset;
        lift(cardAt(leaving), 1 - progress);
        lift(cardAt(coming), progress);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets a card's elevation (and size) for how far it has settled, from 0 (away) to 1 (in place).
     */
    private void lift(CardView card, float settled) {
        if (card == null) {
            return;
        }
        float base = adapter.getBaseElevation();
        card.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * settled);
        if (scalingEnabled) {
            card.setScaleX(1 + SCALE_GAIN * settled);
            card.setScaleY(1 + SCALE_GAIN * settled);
        }
    }

    private CardView cardAt(int position) {
        return position >= 0 && position < adapter.getCount() ? adapter.getCardViewAt(position) : null;
    }
}
