// Stand-in for the support library's FloatingActionButton: an image button; a(listener, fromUser)
// hides it.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    /** OnVisibilityChangedListener */
    public abstract static class OnVisibilityChangedListener {
        public void onHidden(FloatingActionButton fab) {
        }
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** hide(listener, fromUser) */
    public void a(OnVisibilityChangedListener listener, boolean fromUser) {
        setVisibility(GONE);
        if (listener != null) {
            listener.onHidden(this);
        }
    }
}
