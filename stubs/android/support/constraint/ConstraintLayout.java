// Stand-in for the constraint-layout library's ConstraintLayout: each child's sides are tied to the
// layout's sides, to other children or to guidelines (from the layout_constraint* attributes or a
// ConstraintSet); a width or height of 0 (MATCH_CONSTRAINT) fills what its ties leave, a child tied
// on both sides is centred (vertically by its bias), and children tied to each other both ways form a
// horizontal chain that shares the space by weight.
package android.support.constraint;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class ConstraintLayout extends ViewGroup {
    private static final int UNSET = ConstraintSet.UNSET;
    /**
     * This stub reads only these five layout_constraint attributes from XML; the library reads
     * every one, such as toStartOf, toBottomOf and the bias attributes.
     */
    private static final String[] ATTRIBUTES = {
            "layout_constraintStart_toEndOf", "layout_constraintEnd_toEndOf",
            "layout_constraintTop_toTopOf", "layout_constraintBottom_toBottomOf",
            "layout_constraintGuide_percent"};

    public static class LayoutParams extends MarginLayoutParams {
        private ConstraintSet.Constraint constraint = new ConstraintSet.Constraint();
        int left;
        int right;
        int top;
        int bottom;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            Resources resources = context.getResources();
            int[] ids = new int[ATTRIBUTES.length];
            int count = 0;
            for (String name : ATTRIBUTES) {
                int id = resources.getIdentifier(name, "attr", context.getPackageName());
                if (id != 0) {
                    ids[count++] = id;
                }
            }
            ids = Arrays.copyOf(ids, count);
            Arrays.sort(ids);
            TypedArray values = context.obtainStyledAttributes(attrs, ids);
            for (int i = 0; i < ids.length; i++) {
                TypedValue value = values.peekValue(i);
                if (value != null) {
                    read(resources.getResourceEntryName(ids[i]), value, values, i);
                }
            }
            values.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        private void read(String name, TypedValue value, TypedArray values, int index) {
            int id = value.type == TypedValue.TYPE_REFERENCE ? value.resourceId : value.data;
            ConstraintSet.Constraint c = constraint;
            switch (name) {
                case "layout_constraintStart_toEndOf": c.startToEnd = id; break;
                case "layout_constraintEnd_toEndOf": c.endToEnd = id; break;
                case "layout_constraintTop_toTopOf": c.topToTop = id; break;
                case "layout_constraintBottom_toBottomOf": c.bottomToBottom = id; break;
                default: c.guidePercent = values.getFloat(index, UNSET);
            }
        }

        /** The constraints, with the size, margins and visibility that the view has now. */
        ConstraintSet.Constraint constraint(View child) {
            constraint.mWidth = width;
            constraint.mHeight = height;
            constraint.startMargin = leftMargin;
            constraint.endMargin = rightMargin;
            constraint.topMargin = topMargin;
            constraint.bottomMargin = bottomMargin;
            constraint.visibility = child.getVisibility();
            return constraint;
        }

        void set(ConstraintSet.Constraint c) {
            constraint = c;
            width = c.mWidth;
            height = c.mHeight;
            setMargins(c.startMargin, c.topMargin, c.endMargin, c.bottomMargin);
        }
    }

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LayoutParams params(View child) {
        return (LayoutParams) child.getLayoutParams();
    }

    private View child(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Where a side tied to the target stands: null while the target is not placed yet. */
    private Integer anchor(int targetId, boolean startSide, boolean horizontal, boolean[] placed) {
        if (targetId == ConstraintSet.PARENT_ID) {
            return horizontal ? (startSide ? getPaddingLeft() : getMeasuredWidth() - getPaddingRight())
                    : (startSide ? getPaddingTop() : getMeasuredHeight() - getPaddingBottom());
        }
        View target = child(targetId);
        if (target == null || !placed[indexOfChild(target)]) {
            return target == null ? anchor(ConstraintSet.PARENT_ID, startSide, horizontal, placed) : null;
        }
        LayoutParams p = params(target);
        return horizontal ? (startSide ? p.left : p.right) : (startSide ? p.top : p.bottom);
    }

    private static int tie(int toStart, int toEnd) {
        return toStart != UNSET ? toStart : toEnd;
    }

    /** The next view of a horizontal chain: the one this view's end is tied to and that ties back. */
    private View nextInChain(View view) {
        ConstraintSet.Constraint c = params(view).constraint(view);
        View next = c.endToStart == UNSET ? null : child(c.endToStart);
        return next != null && params(next).constraint(next).startToEnd == view.getId() ? next : null;
    }

    private boolean inChainAfterAnother(View view) {
        ConstraintSet.Constraint c = params(view).constraint(view);
        View previous = c.startToEnd == UNSET ? null : child(c.startToEnd);
        return previous != null && nextInChain(previous) == view;
    }

    private static int size(View view, boolean horizontal) {
        return view.getVisibility() == GONE ? 0 : horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    /** Places every child along one axis, in as many rounds as the ties between children need. */
    private void place(boolean horizontal) {
        int count = getChildCount();
        boolean[] placed = new boolean[count];
        for (int round = 0; round <= count; round++) {
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (placed[i] || (horizontal && inChainAfterAnother(view))) {
                    continue;
                }
                // Only horizontal chains are formed here; the library also builds vertical chains.
                if (horizontal && nextInChain(view) != null) {
                    placeChain(view, placed, round == count);
                } else {
                    placeView(view, horizontal, placed, round == count);
                }
            }
        }
    }

    private void placeView(View view, boolean horizontal, boolean[] placed, boolean lastRound) {
        LayoutParams p = params(view);
        ConstraintSet.Constraint c = p.constraint(view);
        int size = size(view, horizontal);
        // Every guideline is placed at the top padding vertically, so horizontal guidelines ignore
        // begin, end and percent, unlike the library.
        if (view instanceof Guideline && !horizontal) {
            setPosition(p, false, getPaddingTop(), getPaddingTop());
            placed[indexOfChild(view)] = true;
            return;
        }
        if (view instanceof Guideline) {
            int begin = getPaddingLeft();
            int end = getMeasuredWidth() - getPaddingRight();
            int position = c.guideBegin != UNSET ? begin + c.guideBegin : c.guideEnd != UNSET ? end - c.guideEnd : c.guidePercent != UNSET ? begin + (int) (c.guidePercent * (end - begin)) : begin;
            setPosition(p, true, position, position);
            placed[indexOfChild(view)] = true;
            return;
        }
        int startTie = horizontal ? tie(c.startToStart, c.startToEnd) : c.topToTop;
        int endTie = horizontal ? tie(c.endToStart, c.endToEnd) : c.bottomToBottom;
        Integer start = startTie == UNSET ? null
                : anchor(startTie, !horizontal || c.startToStart != UNSET, horizontal, placed);
        Integer end = endTie == UNSET ? null
                : anchor(endTie, horizontal && c.endToStart != UNSET, horizontal, placed);
        if (!lastRound && ((startTie != UNSET && start == null) || (endTie != UNSET && end == null))) {
            return;
        }
        boolean gone = view.getVisibility() == GONE;
        int startMargin = gone ? 0 : horizontal ? c.startMargin : c.topMargin;
        int endMargin = gone ? 0 : horizontal ? c.endMargin : c.bottomMargin;
        int first;
        if (start != null && end != null) {
            // The horizontal bias is fixed at 0.5 in this stub; the library uses the child's
            // horizontal bias.
            float bias = horizontal ? 0.5f : c.verticalBias;
            boolean fill = (horizontal ? c.mWidth : c.mHeight) == ConstraintSet.MATCH_CONSTRAINT && !gone;
            size = fill ? Math.max(0, end - endMargin - start - startMargin) : size;
            first = start + startMargin + (int) ((end - endMargin - start - startMargin - size) * bias);
        } else if (end != null) {
            first = end - endMargin - size;
        } else {
            first = (start != null ? start : horizontal ? getPaddingLeft() : getPaddingTop()) + startMargin;
        }
        setPosition(p, horizontal, first, first + size);
        placed[indexOfChild(view)] = true;
    }

    private void placeChain(View head, boolean[] placed, boolean lastRound) {
        ArrayList<View> chain = new ArrayList<>();
        for (View view = head; view != null && !chain.contains(view); view = nextInChain(view)) {
            chain.add(view);
        }
        View tail = chain.get(chain.size() - 1);
        ConstraintSet.Constraint headTies = params(head).constraint(head);
        ConstraintSet.Constraint tailTies = params(tail).constraint(tail);
        int startTie = tie(headTies.startToStart, headTies.startToEnd);
        int endTie = tie(tailTies.endToStart, tailTies.endToEnd);
        Integer start = startTie == UNSET ? Integer.valueOf(getPaddingLeft()) : anchor(startTie, headTies.startToStart != UNSET, true, placed);
        Integer end = endTie == UNSET ? Integer.valueOf(getMeasuredWidth() - getPaddingRight()) : anchor(endTie, tailTies.endToStart != UNSET, true, placed);
        if ((start == null || end == null) && !lastRound) {
            return;
        }
        int from = (start == null ? getPaddingLeft() : start) + headTies.startMargin;
        int space = (end == null ? getMeasuredWidth() - getPaddingRight() : end) - tailTies.endMargin - from;
        float weights = 0;
        int filling = 0;
        for (int i = 0; i < chain.size(); i++) {
            View view = chain.get(i);
            ConstraintSet.Constraint c = params(view).constraint(view);
            if (i > 0) {
                space -= c.startMargin + params(chain.get(i - 1)).constraint(chain.get(i - 1)).endMargin;
            }
            if (c.mWidth == ConstraintSet.MATCH_CONSTRAINT && view.getVisibility() != GONE) {
                filling++;
                weights += Math.max(0, c.horizontalWeight);
            } else {
                space -= size(view, true);
            }
        }
        // Fixed-width chain members are packed from the start and spare space is left at the end;
        // the library's default spread style shares it between them.
        int x = from;
        for (int i = 0; i < chain.size(); i++) {
            View view = chain.get(i);
            ConstraintSet.Constraint c = params(view).constraint(view);
            if (i > 0) {
                x += c.startMargin + params(chain.get(i - 1)).constraint(chain.get(i - 1)).endMargin;
            }
            int width = size(view, true);
            if (c.mWidth == ConstraintSet.MATCH_CONSTRAINT && view.getVisibility() != GONE) {
                width = Math.max(0, weights > 0 ? (int) (space * Math.max(0, c.horizontalWeight) / weights) : space / filling);
            }
            setPosition(params(view), true, x, x + width);
            placed[indexOfChild(view)] = true;
            x += width;
        }
    }

    private static void setPosition(LayoutParams p, boolean horizontal, int first, int last) {
        if (horizontal) {
            p.left = first;
            p.right = last;
        } else {
            p.top = first;
            p.bottom = last;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams p = params(child);
            if (child.getVisibility() != GONE) {
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), 0,
                                p.width == 0 ? LayoutParams.WRAP_CONTENT : p.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, heightMode), 0,
                                p.height == 0 ? LayoutParams.WRAP_CONTENT : p.height));
            }
        }
        // The width is always the full spec size, even under wrap_content, where the library
        // measures to its children.
        setMeasuredDimension(width, 0);
        place(true);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams p = params(child);
            if (child.getVisibility() != GONE) {
                if (p.width == 0) {
                    child.measure(MeasureSpec.makeMeasureSpec(p.right - p.left, MeasureSpec.EXACTLY),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, heightMode), 0,
                                    p.height == 0 ? LayoutParams.WRAP_CONTENT : p.height));
                }
                height = Math.max(height, child.getMeasuredHeight() + p.topMargin + p.bottomMargin);
            }
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        place(false);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams p = params(child);
            if (child.getVisibility() != GONE && p.height == 0 && p.bottom - p.top != child.getMeasuredHeight()) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(p.bottom - p.top, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams p = params(child);
            child.layout(p.left, p.top, p.left + child.getMeasuredWidth(), p.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
