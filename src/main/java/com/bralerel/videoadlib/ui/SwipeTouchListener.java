/*
 * Detects an upward vertical fling through a GestureDetector and reports it by calling onSwipeUp,
 * which subclasses override. The detector is public so touch events can be passed to it. onTouch
 * here returns false, so this listener does not consume the event.
 */
package com.bralerel.videoadlib.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new FlingGestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /** Called on a vertical fling towards the top; subclasses override it. */
    public void onSwipeUp() {

    }

    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Screen y grows downward, so a negative diffY is an upward move.
                float diffY = motionEvent1.getY() - motionEvent.getY();
                float diffX = motionEvent1.getX() - motionEvent.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // horizontal flings are ignored
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (!(diffY > 0)) {
                        onSwipeUp();
                    }
                }
                // True is returned for every fling that did not throw, whether or not it was a
                // swipe.
                result = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            return true;
        }
    }
}
