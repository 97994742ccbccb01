// Stand-in for the support library's Snackbar: a short message in a bar (mView, holding
// a SnackbarContentLayout) at the bottom of the nearest CoordinatorLayout or content frame; shown and
// timed by the SnackbarManager through its callback mManagerCallback, for mDuration.
package android.support.design.widget;

import android.support.design.internal.SnackbarContentLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {
    /** The snackbar's view, child 0 its content */
    public ViewGroup mView;
    public static final int LENGTH_LONG = SnackbarManager.LENGTH_LONG;

    /** Duration: LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE (in SnackbarManager) or milliseconds */
    public int mDuration = SnackbarManager.LENGTH_LONG;
    /** What the manager calls to show and dismiss this snackbar */
    public SnackbarManager.Callback mManagerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            parent.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            SnackbarManager.getInstance().onShown(this);
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(mView);
            SnackbarManager.getInstance().onDismissed(this);
        }
    };
    private final ViewGroup parent;

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        mView = new FrameLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        mView.addView(new SnackbarContentLayout(parent.getContext()));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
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
        // With no fitting parent, fallback stays null and the constructor throws
        // NullPointerException; the library throws IllegalArgumentException.
        Snackbar snackbar = new Snackbar(fallback);
        ((SnackbarContentLayout) snackbar.mView.getChildAt(0)).getMessageView().setText(text);
        snackbar.mDuration = duration;
        return snackbar;
    }
}
