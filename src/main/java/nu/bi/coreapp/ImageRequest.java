/*
 * A small builder around the shared Picasso loader in HttpManager: load sets the URL, resize and
 * the fields set options, and into starts the request on an ImageView. into first loads without a
 * session. If that load fails and the policy is not OFFLINE, it retries once with
 * HttpManager.sessionRequired set and a no-image placeholder. loadItem gets an optimized URL and
 * size from ProxyHelper. It then either loads at once, or shows a tinted download icon fed only
 * from cache and attaches a click listener that fetches from the network. The Target callbacks are
 * empty.
 */
package nu.bi.coreapp;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;

import binumobile.binuapp.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;

import nu.bi.binuproxy.ProxyHelper;
import nu.bi.binuproxy.http.HttpManager;
import nu.bi.coreapp.nodes.ImageNode;

public final class ImageRequest implements Target {
    String url;
    Object tag;
    ImageView target;
    Picasso.Priority priority;
    int placeholderRes;
    int resizeWidth, resizeHeight;
    private boolean skipMemoryCache, skipDiskCache;
    NetworkPolicy networkPolicy;

    public static ImageRequest load(String url) {
        ImageRequest request = new ImageRequest();
        request.url = url;

        return request;
    }

    public final ImageRequest resize(int width, int height) {
        // Negative sizes are clamped to 0, and 0 on both sides means into applies no resize.
        this.resizeWidth = Math.max(0, width);
        this.resizeHeight = Math.max(0, height);

        return this;
    }

    public final void into(final ImageView view) {
        target = view;

        // The first attempt is made without a session; the fallback in onError turns it back on.
        HttpManager.sessionRequired = false;
        // sessionRequired is a static flag, so every request that reads it shares this value.
        RequestCreator creator = HttpManager.imageLoader.load(url);

        if (placeholderRes != 0)
            creator.placeholder(placeholderRes);
        if (tag != null)
            creator.tag(tag);
        if (resizeWidth > 0 || resizeHeight > 0)
            creator.resize(resizeWidth, resizeHeight);
        if (networkPolicy != null)
            creator.networkPolicy(networkPolicy);

        creator.into(target, new Callback() {
            @Override
            public void onSuccess() {
                // Undoes the grey background, padding and tint that loadItem gives click-to-load
                // placeholders.
                view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                view.setPadding(0, 0, 0, 0);
                ImageViewCompat.setImageTintList((ImageView) view, (ColorStateList) null);
            }

            @Override
            public void onError() {
                // A failure under OFFLINE means the image could not be served from cache, and no
                // network retry follows.
                if (networkPolicy != NetworkPolicy.OFFLINE) {
                    HttpManager.sessionRequired = true;
                    // The retry carries only the URL, the placeholder and the size; this request's
                    // tag and network policy are not passed on.
                    RequestCreator retry = HttpManager.imageLoader.load(url)
                            .placeholder(R.drawable.no_image);
                    // Picasso takes no resize without a positive side.
                    if (resizeWidth > 0 || resizeHeight > 0)
                        retry.resize(resizeWidth, resizeHeight);
                    retry.into(target, null);
                }
            }
        });
    }

    public final void loadItem(final ImageView view, ImageNode image, int w, int h) {
        final String resolvedUrl;
        final HashMap<String, Integer> dimensions = new HashMap<>();
        // The resize below unboxes "dw" and "dh" from dimensions, so optimizeUrl must put both
        // keys in.
        resolvedUrl = ProxyHelper.optimizeUrl(w, h, image.url, null, image.imageOptions, dimensions);

        // Sets the size on this object only so the check below can copy it to the new loader; this
        // object itself is never loaded.
        this.resize(dimensions.get("dw"), dimensions.get("dh"));

        ImageRequest loader = new ImageRequest().load(resolvedUrl);
        loader.tag = this.tag;

        if (resizeWidth != 0 || resizeHeight != 0)
            loader.resize(resizeWidth, resizeHeight);
        if (skipMemoryCache)
            loader.skipMemoryCache = true;
        if (skipDiskCache)
            loader.skipDiskCache = true;

        // Images in IMMEDIATE mode, and any image with a click URL, load right away with the
        // no-image placeholder; all others become click-to-load.
        if (ImageNode.modesByName.get(image.mode) == ImageNode.LoadMode.IMMEDIATE || image.clickUrl != null) {
            loader.placeholderRes = R.drawable.no_image;
        } else {
            // Show a download placeholder; the image is only fetched from the network on click
            view.setBackground(new ColorDrawable(Color.parseColor("#f6f6f6")));
            view.setPadding(30, 50, 30, 50);

            // A single empty state set matches every state, so the one grey colour tints the icon
            // in all states.
            int[][] states = new int[][]{new int[]{}};
            int[] colors = new int[]{Color.parseColor("#e0e0e0")};

            ColorStateList myList = new ColorStateList(states, colors);
            ImageViewCompat.setImageTintList(view, myList);

            // The first load is cache-only, so an image that is already cached still appears
            // without a click.
            loader.networkPolicy = NetworkPolicy.OFFLINE;
            loader.placeholderRes = R.drawable.ic_file_download_black_24dp;
            loader.skipMemoryCache = true;
            loader.skipDiskCache = true;

            view.setClickable(true);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click request has no OFFLINE policy, so it goes to the network and gets
                    // into's session retry if it fails.
                    ImageRequest loader = new ImageRequest().load(resolvedUrl);
                    loader.placeholderRes = R.drawable.no_image;
                    loader.resize(dimensions.get("dw"), dimensions.get("dh"));
                    loader.tag = tag;
                    loader.into(view);
                }
            });
        }

        loader.into(view);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
