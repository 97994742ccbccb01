/*
 * Replaces a placeholder ImageSpan in a markdown SpannableStringBuilder with the downloaded
 * bitmap. All targets for one text share a sibling list and load one at a time. loadInto starts a
 * Picasso load, and each onBitmapLoaded swaps its span and starts the next sibling. The last
 * sibling pushes the text back into the MarkdownView. Because onBitmapFailed does nothing, a
 * failed load ends the chain, and the remaining images are never requested.
 */
package nu.bi.coreapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import nu.bi.binuproxy.ProxyHelper;
import nu.bi.binuproxy.http.HttpManager;

public final class MarkdownImageTarget implements Target {
    private MarkdownView view;
    private SpannableStringBuilder text;
    private ArrayList<MarkdownImageTarget> siblings;
    private ImageSpan span;
    private Uri uri;
    private int index;
    private int width, height;

    public MarkdownImageTarget(ImageSpan containerSpan, Uri url, int w, int h) {
        this.span = containerSpan;
        this.uri = url;
        // Negative sizes become 0.
        this.width = Math.max(0, w);
        this.height = Math.max(0, h);
    }

    public final void loadInto(MarkdownView view, SpannableStringBuilder text, ArrayList<MarkdownImageTarget> siblings, int index) {
        this.view = view;
        this.text = text;
        this.siblings = siblings;
        this.index = index;

        HashMap<String, Integer> dimensions = new HashMap<>();
        String url = uri.toString();
        // Only the width is passed as a target size, with 0 for height, together with the view
        // style's image options.
        url = ProxyHelper.optimizeUrl(width, 0, url, view.getStyle().imageOptions, null, dimensions);
        uri = Uri.parse(url);

        // A dw of 0 loads the image unresized; a positive dw also requires "dh" to be present in
        // the map.
        if (dimensions.get("dw") > 0)
            HttpManager.imageLoader.load(uri).resize(dimensions.get("dw"), dimensions.get("dh")).into(this);
        else
            HttpManager.imageLoader.load(uri).into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The new span covers the same range as the placeholder, so the object character it draws
        // over stays in place.
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        ImageSpan imageSpan = new ImageSpan(view.getContext(), bitmap);
        text.removeSpan(span);
        span = imageSpan;
        text.setSpan(span, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Images are loaded one after another; the text is refreshed after the last one
        if (index < siblings.size() - 1)
            siblings.get(index + 1).loadInto(view, text, siblings, index + 1);
        else
            finish();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    private void finish() {
        // text is a CharSequence, so this calls TextView's setText rather than MarkdownView's
        // markdown-parsing setText(String).
        view.setText(text);
        view.postInvalidate();
    }
}
