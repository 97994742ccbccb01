package nu.bi.binuproxy;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view for an ad page; the page reaches the app through JsBridge as the JavaScript object
 * "binu", e.g. binu.resize(50) to set its height in dp.
 */
public class AdContainer extends WebView {

    public AdContainer(Context context) {
        this(context, null);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(this, context), "binu");
    }
}
