// Stand-in for the support library's StaggeredGridLayoutManager: rows in a(int) lanes, each row in the
// shortest lane, along orientation b(int).
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        lanes = spanCount;
        this.orientation = orientation;
    }

    /** setSpanCount */
    public void a(int spanCount) {
        lanes = spanCount;
    }

    /** setOrientation: 1 vertical, 0 horizontal */
    public void b(int orientation) {
        this.orientation = orientation;
    }
}
