// Stand-in for the support library's SnackbarContentLayout: a snackbar's message and its action
// button side by side.
package android.support.design.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarContentLayout extends LinearLayout {
    private final TextView message;
    private final Button action;

    public SnackbarContentLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        // Sizes and colours are fixed here; the library takes them from resources.
        setPadding(padding, padding / 2, padding / 2, padding / 2);
        message = new TextView(context);
        message.setTextColor(0xFFFFFFFF);
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getMessageView() {
        return message;
    }

    public Button getActionView() {
        return action;
    }
}
