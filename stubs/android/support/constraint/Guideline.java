// Stand-in for the constraint-layout library's Guideline: an invisible line in a ConstraintLayout,
// placed by its guide begin, end or percent, that other views are constrained to.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's Guideline, setVisibility works here.
 */
public class Guideline extends View {
    public Guideline(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
