/*
 * Places visible children left to right and wraps to a new row when the next child would reach
 * past the right padding. onMeasure and onLayout apply the same wrap test. onMeasure adds up row
 * heights to get the measured height, and onLayout positions each child using its measured size.
 * Both spacing fields are 0, and nothing here changes them.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        // Width is all the spec allows; it falls back to 100 px when the spec leaves it
        // unconstrained.
        int mw = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 100 : MeasureSpec.getSize(widthMeasureSpec);
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are measured against the parent's own specs with no space used, so each
                // may be as wide as the whole layout.
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Wrap to a new row when the child does not fit into the remaining width
                if (w + curLeft + getPaddingRight() > mw) {
                    curLeft = getPaddingLeft();
                    curTop += verticalSpacing + lineHeight;
                    lineHeight = h;
                } else {
                    lineHeight = Math.max(h, lineHeight);
                }
                curLeft += w + horizontalSpacing;
            }
        }

        // Width is reported as mw whatever the content; height is the bottom of the last row plus
        // the bottom padding, reconciled with the spec by resolveSize.
        setMeasuredDimension(mw, resolveSize(curTop + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curLeft, curTop, maxHeight;
        int realWidth = r - l;
        curLeft = getPaddingLeft();
        curTop = getPaddingTop();
        maxHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Computed before the wrap test and stored in maxHeight afterwards, so maxHeight
                // holds the tallest child so far in the current row.
                int lineHeight = Math.max(childHeight, maxHeight);
                if (childWidth + curLeft + getPaddingRight() > realWidth) {
                    curLeft = getPaddingLeft();
                    // Moves down by the finished row's tallest child, the same way onMeasure adds
                    // to curTop.
                    curTop += verticalSpacing + maxHeight;
                    lineHeight = childHeight;
                }

                // Each child keeps its measured size, so shorter children sit at the top of their
                // row.
                child.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
                curLeft += childWidth + horizontalSpacing;
                maxHeight = lineHeight;
            }
        }
    }
}
