/*
 * Turns raw touch events on a view into four directional swipe callbacks. onTouch hands each event
 * to a GestureDetector whose inner listener claims every down event. On a fling, that listener
 * picks the dominant axis, checks the distance and speed thresholds, and calls onSwipeRight,
 * onSwipeLeft, onSwipeBottom or onSwipeTop. Those callbacks are empty here, so a subclass
 * overrides the ones it needs.
 */
package ops.hungerbox.com.hungerboxops.checklist.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener{
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }



    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 300;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the detector keep tracking the gesture so
            // that it can later report a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY  = e2.getY() - e1.getY();
                float diffX  = e2.getX() - e1.getX();
                // The horizontal branch wins only when it is strictly larger, so a tie goes to the
                // vertical check. For example, dx=400, dy=-100 and vx=500 pass both thresholds,
                // and since dx is positive this calls onSwipeRight.
                if(Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

    }
    /**
     * Called when a swipe to right happens
     */
    public void onSwipeRight() {
    }
    /**
     * Called when a swipe to left has happened
     */
    public void onSwipeLeft() {
    }

    /**
     * Called when a swipe to top has happened
     */
    public void onSwipeTop() {
    }

    /**
     * Called when a swipe to bottom has happened
     */
    public void onSwipeBottom() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

}
