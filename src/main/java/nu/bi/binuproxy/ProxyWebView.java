package nu.bi.binuproxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import nu.bi.binuproxy.config.ContentMode;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.http.HttpUtil;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Web view that loads pages in a proxy mode: INAPP (requests fetched through the proxy when
 * AppConfig.useHttpInterceptor is set), URLPROXY (the page URL appended to the proxy's), NATIVE
 * (the system HTTP proxy set to the proxy server), EXTERNAL (a custom tab) or DIRECT. With LIMITED
 * content a link outside a non-empty ACL leaves the view: through openLink when the page is
 * internal, otherwise to a custom tab, after a paid-data dialog unless its domain is data-free.
 */
public class ProxyWebView extends WebView {
    protected ProxyMode proxyMode = ProxyMode.INAPP;
    protected String url;
    protected ArrayList<Pattern> aclPatterns;
    private ContentMode contentMode = ContentMode.LIMITED;
    private boolean binuInternal;

    public ProxyWebView(Context context) {
        super(context);
        setWebViewClient(new ProxyClient());
    }

    public ProxyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new ProxyClient());
    }

    public void setProgressBar(ProgressBar progressBar) {
        setWebChromeClient(new ProgressChromeClient(progressBar));
    }

    /**
     * Returns false when the mode needs a proxy address that is not known.
     */
    public boolean applyProxyMode(ProxyMode mode) {
        proxyMode = mode;
        if (mode == ProxyMode.URLPROXY) return HttpManager.getProxyHost() != null;
        if (mode != ProxyMode.NATIVE) return true;
        InetSocketAddress address = HttpManager.getProxyAddress();
        if (address == null) return false;
        System.setProperty("http.proxyHost", address.getHostString());
        System.setProperty("http.proxyPort", Integer.toString(address.getPort()));
        System.setProperty("https.proxyHost", address.getHostString());
        System.setProperty("https.proxyPort", Integer.toString(address.getPort()));
        return true;
    }

    public void setContentMode(ContentMode contentMode) {
        this.contentMode = contentMode;
    }

    public void setBinuInternal(boolean binuInternal) {
        this.binuInternal = binuInternal;
    }

    @Override
    public void loadUrl(String url) {
        if (proxyMode == ProxyMode.EXTERNAL) {
            openExternal(url);
        } else if (proxyMode == ProxyMode.URLPROXY) {
            String proxy = HttpManager.getProxyHost();
            super.loadUrl(proxy + (proxy.endsWith("/") ? "" : "/") + url);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Opens a link that leaves this page inside the app; here it loads in this view.
     */
    public void openLink(String url) {
        loadUrl(url);
    }

    private void openExternal(final String link) {
        if (BinuProxy.matchesDomain(link)) {
            StringUtil.openCustomTab(getContext(), link);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringIds.paidDialogTitle)
                .setMessage(AppResources.StringIds.paidDialogMessage)
                .setPositiveButton(AppResources.StringIds.continue_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringUtil.openCustomTab(getContext(), link);
                    }
                })
                .setNegativeButton(AppResources.StringIds.cancel_btn, null)
                .show();
    }

    private final class ProxyClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            boolean inView = contentMode != ContentMode.LIMITED || aclPatterns == null || aclPatterns.isEmpty();
            if (!inView) {
                for (Pattern pattern : aclPatterns) {
                    inView |= pattern.matcher(link).matches();
                }
            }
            if (inView) return false;
            if (binuInternal) {
                openLink(link);
            } else {
                openExternal(link);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (proxyMode != ProxyMode.INAPP || !BinuProxy.getConfig().useHttpInterceptor
                    || !request.getMethod().equals("GET")) return null;
            // Runs on a WebView thread, so the synchronous GET through the proxy is allowed.
            Response<ResponseBody> response = HttpUtil.executeGet(request.getUrl().toString(), request.getRequestHeaders());
            if (response == null || !response.isSuccessful()) return null;
            MediaType type = response.body().contentType();
            return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? null : type.charset().name(),
                    response.body().byteStream());
        }
    }
}
