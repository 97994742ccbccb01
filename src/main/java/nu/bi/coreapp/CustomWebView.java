/*
 * A ProxyWebView configured from a WebviewNode. setData applies the JavaScript setting, proxy and
 * content modes, access-list patterns, style and user agent, then either loads the node's URL or
 * renders its inline HTML. A BROWSER target forces EXTERNAL proxy mode. If a non-direct mode fails
 * to apply, an alert with a single dismiss button is shown and loading continues anyway. openLink
 * replaces the current fragment with a ContentFragment for the link after popping one back-stack
 * entry.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import binumobile.binuapp.R;

import java.util.HashMap;
import java.util.Map;

import nu.bi.binuproxy.ProxyWebView;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.coreapp.nodes.WebviewNode;
import nu.bi.coreapp.style.StyleSheet;
import nu.bi.coreapp.style.WebViewStyle;

public class CustomWebView extends ProxyWebView {
    /**
     * Static, so all instances share it; only the URL-loading branch of setData updates it, so
     * inline HTML leaves the previous value in place.
     */
    static boolean usingExternalMode;
    private WebViewStyle dataSource;
    private String userAgent;
    private Context hostContext;
    private String htmlData;
    private boolean restricted, internalMode = false;
    private String startUrl, baseUrl;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public final void setData(WebviewNode data, Context context) {
        // The search starts at the root view, so a progress bar anywhere in the window is found;
        // it is skipped if missing or if the node turns progress off.
        ProgressBar progressBar = (ProgressBar) getRootView().findViewById(R.id.progressbar_content);
        if (progressBar != null && data.showProgress) setProgressBar(progressBar);

        hostContext = context;

        getSettings().setJavaScriptEnabled(data.javascriptEnabled);

        internalMode = data.internal;

        proxyMode = (data.target == WebviewNode.Target.BROWSER) ? ProxyMode.EXTERNAL : data.proxyMode;
        if (proxyMode != ProxyMode.DIRECT)
            if (!applyProxyMode(proxyMode)) {
                Log.e("CustomWebView", "setData: Failed to set proxy to mode " + data.proxyMode);
                Map<Integer, AppUtil.DialogButton> buttons = new HashMap<>();
                buttons.put(DialogInterface.BUTTON_POSITIVE, new AppUtil.DialogButton(getContext().getString(R.string.alert_dialog_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
                // Only informs the user; setData carries on below with the remaining configuration
                // and the load.
                AppUtil.showDialog(getContext(), buttons, null);
            }
        setContentMode(data.contentMode);

        restricted = data.showAds;

        url = data.url;
        startUrl = url;
        // URLPROXY always uses the node URL as its base; other modes use the node's baseUrl, or
        // its URL when baseUrl is null.
        baseUrl = (proxyMode == ProxyMode.URLPROXY) ? url : (data.baseUrl == null) ? data.url : data.baseUrl;
        htmlData = data.text;

        aclPatterns = data.aclPatterns;

        // The default style is written back into the node, so later readers of the same node see
        // it as well.
        if (data.style == null)
            data.style = (WebViewStyle) StyleSheet.createStyle("webview", "default");
        dataSource = data.style;

        userAgent = data.imgOpt;

        setBinuInternal(data.internal);

        // A null or empty text loads the URL; otherwise the HTML is loaded with baseUrl as both
        // the base and the history URL, so relative links resolve against it.
        if (htmlData == null || htmlData.isEmpty()) {
            usingExternalMode = proxyMode == ProxyMode.EXTERNAL;
            super.loadUrl(url);
        } else {
            loadDataWithBaseURL(baseUrl, htmlData, "text/html", null, baseUrl);
        }
    }

    @Override
    public void openLink(String url) {
        ContentFragment contentFragment = ContentFragment.newInstance(url);
        FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();

        // Drops the top back-stack entry before adding the new one, so Back from the new page
        // skips the page this link was opened from.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, contentFragment)
                .addToBackStack(null)
                .commit();
    }

    public ProxyMode getProxyMode() {
        return this.proxyMode;
    }
}
