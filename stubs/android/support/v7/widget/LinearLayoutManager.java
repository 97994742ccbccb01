// Stand-in for the support library's LinearLayoutManager: rows one after another, vertically unless
// setOrientation sets another.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /** setOrientation: 1 vertical, 0 horizontal */
    public void setOrientation(int orientation) {
        // The support library throws on values other than 0 and 1; this keeps them.
        this.orientation = orientation;
    }
}
