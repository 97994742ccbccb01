// Stand-in for the support library's RecyclerView: one row for every adapter item, made through the
// adapter's onCreateViewHolder and bound with onBindViewHolder, reusing the holders of the same view
// type when the data changes (notifyDataSetChanged); notifyItemRemoved takes one row out. Rows are
// laid out in lanes by the layout manager, item decorations draw under them, the list scrolls along
// its orientation and tells scroll-aware parents (nested scrolling), and item touch listeners may
// take over a touch.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    /** How rows are arranged: lanes (columns of a vertical list, rows of a horizontal one) and orientation. */
    public abstract static class LayoutManager {
        int lanes = 1;
        int orientation = 1;
        /** Rows of a grid start level across all lanes; otherwise a row goes to the shortest lane. */
        boolean alignRows;
    }

    /** The row view and its adapter position. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    /** The list that shows the adapter's rows. */
    static final class AdapterDataObservable {
        RecyclerView view;

        void notifyChanged() {
            if (view != null) {
                view.fill();
            }
        }

        void notifyItemRemoved(int position) {
            if (view != null) {
                view.removeRow(position);
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyItemRemoved(position);
        }
    }

    public abstract static class ItemDecoration {
        /** Drawn under the rows */
        public void onDraw(Canvas canvas, RecyclerView parent) {
        }
    }

    /** LayoutParams of every row */
    public static class LayoutParams extends MarginLayoutParams {
        int lane;
        int offset;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                setMargins(((MarginLayoutParams) source).leftMargin, ((MarginLayoutParams) source).topMargin,
                        ((MarginLayoutParams) source).rightMargin, ((MarginLayoutParams) source).bottomMargin);
            }
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);

        void onTouchEvent(RecyclerView view, MotionEvent event);
    }

    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    /** Holders of removed rows, for reuse */
    private final ArrayList<ViewHolder> recycled = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private final int touchSlop;
    private Adapter adapter;
    private LayoutManager layout;
    private OnItemTouchListener touchOwner;
    private int contentLength;
    private float lastX;
    private float lastY;
    private boolean scrolling;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setNestedScrollingEnabled(true);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.mObservable.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.mObservable.view = this;
        }
        holders.clear();
        recycled.clear();
        removeAllViews();
        scrollTo(0, 0);
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        decorations.remove(decoration);
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        x += getScrollX();
        y += getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        // A view that is not a row gives null; the support library throws IllegalArgumentException
        // for a child of another parent.
        return null;
    }

    /** Shows a row for every item, reusing the holders of each view type. */
    @SuppressWarnings("unchecked")
    void fill() {
        SparseArray<ArrayList<ViewHolder>> spare = new SparseArray<>();
        holders.addAll(recycled);
        recycled.clear();
        for (ViewHolder holder : holders) {
            if (spare.get(holder.viewType) == null) {
                spare.put(holder.viewType, new ArrayList<ViewHolder>());
            }
            spare.get(holder.viewType).add(holder);
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // Every item is bound here, on screen or not; the support library binds only the rows it
        // lays out.
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ArrayList<ViewHolder> free = spare.get(type);
            ViewHolder holder = free != null && !free.isEmpty() ? free.remove(0) : adapter.onCreateViewHolder(this, type);
            holder.viewType = type;
            holder.position = position;
            adapter.onBindViewHolder((ViewHolder) holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
        invalidate();
    }

    void removeRow(int position) {
        if (position < 0 || position >= holders.size()) {
            fill();
            return;
        }
        ViewHolder holder = holders.remove(position);
        holder.position = -1;
        recycled.add(holder);
        removeView(holder.itemView);
        for (int i = position; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
        requestLayout();
    }

    private boolean vertical() {
        // With no layout manager the rows still show as one vertical lane; the support library
        // lays out nothing then.
        return layout == null || layout.orientation == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = vertical();
        int lanes = layout == null ? 1 : Math.max(1, layout.lanes);
        boolean alignRows = layout != null && layout.alignRows;
        int crossSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int laneSize = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / lanes;
        int[] laneEnds = new int[lanes];
        int maxCross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int laneSpec = MeasureSpec.makeMeasureSpec(laneSize,
                    MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
            int freeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(getChildMeasureSpec(laneSpec, params.leftMargin + params.rightMargin, params.width),
                        getChildMeasureSpec(freeSpec, 0, params.height));
            } else {
                child.measure(getChildMeasureSpec(freeSpec, 0, params.width),
                        getChildMeasureSpec(laneSpec, params.topMargin + params.bottomMargin, params.height));
            }
            int lane = 0;
            if (alignRows) {
                lane = i % lanes;
                if (lane == 0) {
                    int rowStart = 0;
                    for (int end : laneEnds) {
                        rowStart = Math.max(rowStart, end);
                    }
                    java.util.Arrays.fill(laneEnds, rowStart);
                }
            } else {
                for (int k = 1; k < lanes; k++) {
                    if (laneEnds[k] < laneEnds[lane]) {
                        lane = k;
                    }
                }
            }
            params.lane = lane;
            params.offset = laneEnds[lane];
            laneEnds[lane] += vertical
                    ? child.getMeasuredHeight() + params.topMargin + params.bottomMargin
                    : child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            maxCross = Math.max(maxCross, vertical
                    ? child.getMeasuredWidth() + params.leftMargin + params.rightMargin
                    : child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        }
        contentLength = 0;
        for (int end : laneEnds) {
            contentLength = Math.max(contentLength, end);
        }
        int cross = lanes > 1 ? laneSize * lanes : maxCross;
        if (vertical) {
            setMeasuredDimension(resolveSize(cross + crossPadding, widthMeasureSpec),
                    resolveSize(contentLength + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(contentLength + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(cross + crossPadding, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int lanes = layout == null ? 1 : Math.max(1, layout.lanes);
        int laneSize = vertical ? (r - l - getPaddingLeft() - getPaddingRight()) / lanes
                : (b - t - getPaddingTop() - getPaddingBottom()) / lanes;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int left = vertical ? getPaddingLeft() + params.lane * laneSize + params.leftMargin
                    : getPaddingLeft() + params.offset + params.leftMargin;
            int top = vertical ? getPaddingTop() + params.offset + params.topMargin
                    : getPaddingTop() + params.lane * laneSize + params.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        clampScroll();
    }

    private void clampScroll() {
        if (vertical()) {
            int max = Math.max(0, contentLength + getPaddingTop() + getPaddingBottom() - getHeight());
            scrollTo(0, Math.max(0, Math.min(getScrollY(), max)));
        } else {
            int max = Math.max(0, contentLength + getPaddingLeft() + getPaddingRight() - getWidth());
            scrollTo(Math.max(0, Math.min(getScrollX(), max)), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? contentLength + getPaddingTop() + getPaddingBottom() : getHeight();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Lets an item touch listener take the touch, or have the rest of a touch it took. */
    private boolean touchForListeners(MotionEvent ev) {
        if (touchOwner == null) {
            for (OnItemTouchListener listener : touchListeners) {
                if (listener.onInterceptTouchEvent(this, ev)) {
                    touchOwner = listener;
                    return true;
                }
            }
            return false;
        }
        touchOwner.onTouchEvent(this, ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchOwner = null;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchForListeners(ev) || track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchForListeners(ev)) {
            track(ev);
        }
        return true;
    }

    /** Follows a touch; once it moves past the slop along the list it scrolls the list. */
    private boolean track(MotionEvent ev) {
        boolean vertical = vertical();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                scrolling = false;
                startNestedScroll(vertical ? SCROLL_AXIS_VERTICAL : SCROLL_AXIS_HORIZONTAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (vertical ? lastY - ev.getY() : lastX - ev.getX());
                if (!scrolling && Math.abs(delta) > touchSlop) {
                    scrolling = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (scrolling) {
                    int[] consumed = new int[2];
                    dispatchNestedPreScroll(vertical ? 0 : delta, vertical ? delta : 0, consumed, null);
                    delta -= vertical ? consumed[1] : consumed[0];
                    int before = vertical ? getScrollY() : getScrollX();
                    // The list moves by the view's own scroll position; the support library keeps
                    // getScrollY at 0 and moves the rows.
                    scrollBy(vertical ? 0 : delta, vertical ? delta : 0);
                    clampScroll();
                    int used = (vertical ? getScrollY() : getScrollX()) - before;
                    dispatchNestedScroll(vertical ? 0 : used, vertical ? used : 0,
                            vertical ? 0 : delta - used, vertical ? delta - used : 0, null);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            default:
                // A release stops the list where it is; the support library goes on with a fling
                // at the release speed.
                scrolling = false;
                stopNestedScroll();
        }
        return scrolling;
    }
}
