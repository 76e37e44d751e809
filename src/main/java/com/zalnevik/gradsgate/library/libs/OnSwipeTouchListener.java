package com.zalnevik.gradsgate.library.libs;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings longer than 100px at more than 100px/s as swipes; override
 * the onSwipe methods you need. The context may be null (default gesture settings are used).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so that the fling reaches this listener.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector may report a fling without its start event; such flings are
                // ignored.
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger movement picks the axis; equal dx and dy count as vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Both distance and speed must reach 100; exactly 100 still counts as a swipe.
                    if (Math.abs(dx) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) return false;
                    if (dx > 0) onSwipeRight();
                    else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < SWIPE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD) return false;
                    if (dy > 0) onSwipeBottom();
                    else onSwipeTop();
                }
                // True is returned only when a swipe was reported.
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onDown always returns true, so down events are consumed here and the view's own
        // onTouchEvent does not get them.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * These are empty by default; override only the directions needed.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
