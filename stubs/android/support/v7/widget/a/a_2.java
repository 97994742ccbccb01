// Stand-in for the support library's ItemTouchHelper under its ProGuard name a.a_2 (helper became a):
// attached to a RecyclerView, a sideways swipe of a row past half the list's width hands the row's
// holder to the callback (d, a SimpleCallback); a shorter swipe puts the row back.
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class a_2 implements RecyclerView.OnItemTouchListener {
    /** SimpleCallback with swipe to either side and no drag */
    public abstract static class d {
        public d() {
        }

        /** onSwiped */
        public abstract void a(RecyclerView.x viewHolder);

        /** onMove: only asked about drags, which this helper does not start */
        public abstract boolean c();
    }

    private final d callback;
    private RecyclerView.x row;
    private float downX;
    private float downY;
    private boolean swiping;

    public a_2(d callback) {
        this.callback = callback;
    }

    /** attachToRecyclerView */
    public void a(RecyclerView view) {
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
            if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > view.getWidth() / 2f) {
                callback.a(row);
            }
            row = null;
        }
    }
}
