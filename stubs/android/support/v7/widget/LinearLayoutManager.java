// Stand-in for the support library's LinearLayoutManager: rows one after another, vertically unless
// b(int) sets another orientation.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /** setOrientation: 1 vertical, 0 horizontal */
    public void b(int orientation) {
        this.orientation = orientation;
    }
}
