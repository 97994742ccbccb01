/*
 * Mirrors a WebView's load progress in an optional ProgressBar, shown while progress is below 100
 * and hidden at 100; a null bar makes every call do nothing.
 */
package nu.bi.binuproxy;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class ProgressChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    ProgressChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // Starts hidden so the bar appears only once a page reports progress.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
        }
    }
}
