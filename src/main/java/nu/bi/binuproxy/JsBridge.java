/*
 * Exposes methods to page JavaScript through a WebView; resize sets the height of the AdContainer
 * it was given.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

final class JsBridge {

    Context context;
    AdContainer view;

    JsBridge(AdContainer view, Context context) {
        this.view = view;
        this.context = context;
    }

    @JavascriptInterface
    public final void showAd() {

    }

    @JavascriptInterface
    public final void resize(final float height) {
        // JavaScript-interface calls arrive off the UI thread, so the layout change is posted;
        // height is in dp, e.g. 50 at density 2 gives 100 px.
        view.post(new Runnable() {
            @Override
            public final void run() {
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int)(height * context.getResources().getDisplayMetrics().density + 0.5f)));
            }
        });
    }
}
