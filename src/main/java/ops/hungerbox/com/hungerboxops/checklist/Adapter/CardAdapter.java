/*
 * Declares what a card pager exposes: its card count, the card view at each position, and a base
 * elevation that MAX_ELEVATION_FACTOR scales.
 */
package ops.hungerbox.com.hungerboxops.checklist.Adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
