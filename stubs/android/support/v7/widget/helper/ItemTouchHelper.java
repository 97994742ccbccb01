// Stand-in for the support library's ItemTouchHelper: attached to a RecyclerView, a sideways swipe
// of a row past half the list's width, in a direction the callback (a SimpleCallback) allows, hands
// the row's holder to it; a shorter swipe puts the row back. Rows are not dragged.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    public abstract static class SimpleCallback {
        private final int swipeDirs;

        /**
         * dragDirs is ignored; the library lets rows be dragged in those directions.
         */
        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        /** Only asked about drags, which this helper does not start */
        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
    }

    private final SimpleCallback callback;
    private RecyclerView.ViewHolder row;
    private float downX;
    private float downY;
    private boolean swiping;

    public ItemTouchHelper(SimpleCallback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView view) {
        view.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            View child = view.findChildViewUnder(downX, downY);
            row = child == null ? null : view.getChildViewHolder(child);
            swiping = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && row != null && !swiping) {
            float dx = Math.abs(event.getX() - downX);
            swiping = dx > ViewConfiguration.get(view.getContext()).getScaledTouchSlop() && dx > Math.abs(event.getY() - downY);
            if (swiping && view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        float dx = event.getX() - downX;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            row.itemView.setTranslationX(dx);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            row.itemView.setTranslationX(0);
            int direction = dx < 0 ? LEFT : RIGHT;
            // A fast fling short of half the width does not count here, unlike the library.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > view.getWidth() / 2f
                    && (callback.swipeDirs & direction) != 0) {
                callback.onSwiped(row, direction);
            }
            row = null;
        }
    }
}
