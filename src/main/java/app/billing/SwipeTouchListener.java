package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns fling gestures on the view into the four swipe hooks below. Taps and other gestures are
 * consumed without a callback.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(final Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    public final class SwipeGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is required, or GestureDetector reports no later fling
            // for this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent has, MotionEvent del,
                               float distX, float distY) {
            boolean result = false;
            try {
                // The names are swapped: diffX holds the vertical change and diffY the horizontal
                // one. Horizontal wins only when it is strictly larger.
                float diffX = del.getY() - has.getY();
                float diffY = del.getX() - has.getX();
                if (Math.abs(diffY) > Math.abs(diffX)) {
                    {
                        // A swipe needs more than 100 px of travel and a velocity above 100 on the
                        // same axis; the velocity parameters are named distX and distY but hold
                        // velocities.
                        if (Math.abs(diffY) > 100 && Math.abs(distX) > 100) {
                            if (diffY > 0)
                                onRightSwipe();
                            else
                                onLeftSwipe();
                            result = true;
                        }
                    }
                } else if (Math.abs(diffX) > 100 && Math.abs(distY) > 100) {
                    // Screen y grows downward, so a positive vertical change is a swipe toward the
                    // bottom.
                    if (diffX > 0)
                        onBottomSwipe();
                    else
                        onTopSwipe();
                    result = true;
                }
            } catch (Exception exception) {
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
