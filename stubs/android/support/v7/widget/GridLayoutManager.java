// Stand-in for the support library's GridLayoutManager: rows in setSpanCount equal lanes, each line of the
// grid starting level.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        lanes = spanCount;
        alignRows = true;
    }

    public void setSpanCount(int spanCount) {
        // The support library throws below 1 and lays out again; this does neither.
        lanes = spanCount;
    }
}
