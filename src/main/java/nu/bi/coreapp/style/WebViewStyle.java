/*
 * Reads two integer webview flags from rules under "webview.<name>"; both stay 0 when no
 * stylesheet is loaded or a value does not parse.
 */
package nu.bi.coreapp.style;

public final class WebViewStyle
  extends Style
{
  int disableJs;
  int internalOnly;
  
  public WebViewStyle(String name)
  {
    super("webview." + name);
    this.disableJs = 0;
    this.internalOnly = 0;
    if (this.json == null) {
      return;
    }
    // holds 1 when JavaScript is disabled
    this.disableJs = getInt("disable-js", this.disableJs);
    this.internalOnly = getInt("internal-only", this.internalOnly);
  }
}
