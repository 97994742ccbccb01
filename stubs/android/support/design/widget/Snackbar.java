// Stand-in for the support library's Snackbar: a short message in a bar (c, holding a
// SnackbarContentLayout) at the bottom of the nearest CoordinatorLayout or content frame; shown and
// timed by the manager k through its callback e, for duration d.
package android.support.design.widget;

import android.support.design.internal.SnackbarContentLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {
    /** The snackbar's view, child 0 its content */
    public ViewGroup c;
    /** Duration: k.LENGTH_SHORT, k.LENGTH_LONG, k.LENGTH_INDEFINITE or milliseconds */
    public int d = k.LENGTH_LONG;
    /** What the manager calls to show and dismiss this snackbar */
    public k.a_2 e = new k.a_2() {
        @Override
        public void show() {
            parent.addView(c, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            k.a().onShown(this);
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(c);
            k.a().onDismissed(this);
        }
    };
    private final ViewGroup parent;

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        c = new FrameLayout(parent.getContext());
        c.setBackgroundColor(0xFF323232);
        c.addView(new SnackbarContentLayout(parent.getContext()));
    }

    /** make(view, text, LENGTH_LONG) */
    public static Snackbar a(View view, CharSequence text) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CoordinatorLayout) {
                fallback = (ViewGroup) v;
                break;
            }
            if (v instanceof FrameLayout) {
                fallback = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        Snackbar snackbar = new Snackbar(fallback);
        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(text);
        return snackbar;
    }
}
