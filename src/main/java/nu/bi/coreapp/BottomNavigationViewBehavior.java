/*
 * Slides a BottomNavigationView off the bottom of the CoordinatorLayout while content scrolls
 * down, and back into place while it scrolls up. It accepts only vertical nested scrolls, records
 * the bar's height on each layout, and animates translationY between 0 and that height.
 */
package nu.bi.coreapp;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {
    private int navHeight;

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        // Any FrameLayout sibling counts as a dependency, which makes the coordinator lay such
        // siblings out before the bar.
        return dependency instanceof FrameLayout;
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Both this callback and onNestedPreScroll react to the same gesture, one on consumed and
        // one on requested distance; each restarts the same animation, so the repeat is harmless.
        if (dyConsumed > 0) {
            hide(child);
        } else if (dyConsumed < 0) {
            show(child);
        }
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        if (dy > 0) {
            hide(child);
        } else if (dy < 0) {
            show(child);
        }
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int nestedScrollAxes) {
        // The equality test accepts only a purely vertical mask; a mask that has both axes is left
        // to the base class.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL 
		|| super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, BottomNavigationView child, int layoutDirection) {
        // Lets hide move the bar down by exactly its height; the value stays 0 until the first
        // layout.
        navHeight = child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    private static void show(BottomNavigationView child) {
        child.clearAnimation();
        child.animate().translationY(0).setDuration(300);
    }

    private void hide(BottomNavigationView child) {
        child.clearAnimation();
        child.animate().translationY(navHeight).setDuration(300);
    }
}
