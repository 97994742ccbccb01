/*
 * A clickable text span: on click it asks AppUtil to show its external-link dialog for the stored
 * URL, or shows a short toast with the url_missing string when the URL is null.
 */
package nu.bi.coreapp.style;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import binumobile.binuapp.R;

import nu.bi.coreapp.AppUtil;

public final class LinkSpan
  extends ClickableSpan
{
  private String url;
  
  public LinkSpan(String url)
  {
    this.url = url;
  }
  
  @Override
  public final void onClick(View view)
  {
    Context context = view.getContext();
    if (this.url != null)
    {
      AppUtil.showExternalLinkDialog(context, this.url);
      return;
    }
    Toast.makeText(context, R.string.url_missing, Toast.LENGTH_SHORT).show();
  }
}
