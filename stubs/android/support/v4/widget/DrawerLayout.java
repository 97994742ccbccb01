// Stand-in for the support library's DrawerLayout: the content fills it and the child with
// layout_gravity start is the drawer, hidden until openDrawer opens it; closeDrawer closes
// it, isDrawerOpen tells whether it is open, and drawer listeners hear of each change. A touch beside the open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {
    public interface DrawerListener {
        void onDrawerClosed(View drawerView);

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerStateChanged(int newState);

        void onDrawerOpened(View drawerView);
    }

    private final ArrayList<DrawerListener> listeners = new ArrayList<>();
    private DrawerListener drawerListener;
    private boolean open;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the one listener that this call replaces; a(c) adds more. */
    public void setDrawerListener(DrawerListener listener) {
        listeners.remove(drawerListener);
        drawerListener = listener;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** The drawer opens and closes at once, so it is always idle. */
    public static final int STATE_IDLE = 0;

    /** There is one drawer, at the start: the gravity is not looked at. */
    public void openDrawer(int gravity) {
        setOpen(true);
    }

    public void closeDrawer(int gravity) {
        setOpen(false);
    }

    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            // Only a start (left) drawer is found; the support library also takes one at the end.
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
        // With no start drawer nothing happens; the support library's openDrawer and closeDrawer
        // throw IllegalArgumentException.
        if (drawer == null || open == opened) {
            return;
        }
        open = opened;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerStateChanged(STATE_IDLE);
            listener.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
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
                closeDrawer(Gravity.START);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
