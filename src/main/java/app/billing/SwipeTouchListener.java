/*
 * Turns touches on a view into four swipe callbacks. onTouch passes each event to a
 * GestureDetector, whose inner listener classifies a fling by its dominant axis, distance and
 * speed. It then calls onLeftSwipe, onRightSwipe, onTopSwipe or onBottomSwipe.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(final Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result becomes the consumed flag, and because onDown returns true, each
        // touch sequence is taken here.
        return gestureDetector.onTouchEvent(event);
    }


    public final class SwipeGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true for the down event lets the detector keep tracking the gesture so it can
         * report a fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Horizontal wins only when it is strictly larger.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    {
                        // A swipe needs more than 100 px of travel and a velocity above 100 on the
                        // same axis.
                        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                            // A positive diffX is a move to the right: 150 px to the right at 300
                            // px/s calls onRightSwipe, while 90 px calls nothing.
                            if (diffX > 0)
                                onRightSwipe();
                            else
                                onLeftSwipe();
                            result = true;
                        }
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0)
                        onBottomSwipe();
                    else
                        onTopSwipe();
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception is printed, and the fling is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    // Swipe hooks; subclasses override the ones they need.
    public void onLeftSwipe() {
    }

    public void onRightSwipe() {
    }

    public void onTopSwipe() {
    }

    public void onBottomSwipe() {
    }
}
