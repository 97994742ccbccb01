// Stand-in for the support library's StaggeredGridLayoutManager: rows in setSpanCount lanes, each row in
// the shortest lane, along setOrientation.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        lanes = spanCount;
        this.orientation = orientation;
    }

    public void setSpanCount(int spanCount) {
        // Unlike the library, no relayout follows.
        lanes = spanCount;
    }

    /** setOrientation: 1 vertical, 0 horizontal */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
