// Stand-in for the support library's DrawerLayout: the content fills it and the child with
// layout_gravity start is the drawer, hidden until a() opens it; b() closes it, c() tells whether it
// is open, and drawer listeners (c) hear of each change. A touch beside the open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {
    /** DrawerListener */
    public interface c {
        /** onDrawerClosed */
        void a();

        /** onDrawerSlide */
        void a(float slideOffset);

        /** onDrawerStateChanged */
        void b();

        /** onDrawerOpened */
        void c();
    }

    private final ArrayList<c> listeners = new ArrayList<>();
    private c drawerListener;
    private boolean open;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the one listener that this call replaces; a(c) adds more. */
    public void setDrawerListener(c listener) {
        listeners.remove(drawerListener);
        drawerListener = listener;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** addDrawerListener */
    public void a(c listener) {
        listeners.add(listener);
    }

    /** openDrawer(START) */
    public void a() {
        setOpen(true);
    }

    /** closeDrawer(START) */
    public void b() {
        setOpen(false);
    }

    /** isDrawerOpen(START) */
    public boolean c() {
        return open;
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if (((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY
                    && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(INVISIBLE);
        }
    }

    private void setOpen(boolean opened) {
        View drawer = drawer();
        if (drawer == null || open == opened) {
            return;
        }
        open = opened;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        for (c listener : new ArrayList<>(listeners)) {
            listener.b();
            listener.a(open ? 1f : 0f);
            if (open) {
                listener.c();
            } else {
                listener.a();
            }
        }
    }

    private boolean besideDrawer(MotionEvent ev) {
        return open && ev.getX() > drawer().getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return besideDrawer(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (besideDrawer(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                b();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
