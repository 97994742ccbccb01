// Stand-in for the support library's FloatingActionButton: an image button; hide(listener, fromUser)
// hides it (the app passes no listener).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** hide(listener, fromUser) */
    public void hide(Object listener, boolean fromUser) {
        // No animation, and the listener is ignored.
        setVisibility(GONE);
    }
}
