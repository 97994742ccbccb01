/*
 * Shows a banner in the activity's app bar that describes the current data situation, and wires
 * its info button to open a content page. showBanner must run first: it stores the context and the
 * banner view in static fields that setBannerOnClickListener and refresh reuse later. If the
 * showBanner setting is off, it removes the banner from the app bar instead. refresh picks the
 * icon and text from the connection type and, when online, from the subscription status, then
 * calls showBanner again. The context must be a MainActivity, since it is cast to one.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import binumobile.binuapp.R;

import nu.bi.binuproxy.BinuProxy;

public final class BannerHelper {
    /**
     * Set by every showBanner call and null before the first one, so the other methods depend on
     * that call having run.
     */
    static RelativeLayout bannerView;
    static Context appContext;
    /**
     * Not assigned anywhere in this class; a null value would be passed unchanged to
     * ContentFragment.newInstance.
     */
    static String infoUrl;

    static void showBanner(Context context, Drawable icon, String title, String subtitle) {
        appContext = context;
        AppBarLayout appbar = (AppBarLayout) ((MainActivity) context).findViewById(R.id.appBar);
        bannerView = (RelativeLayout) appbar.findViewById(R.id.banner);

        // bannerView was assigned above, so it keeps a reference to the view even after the view
        // is detached here.
        if (!AppConfig.settings.showBanner) {
            appbar.removeView(bannerView);
            return;
        }

        TextView textView = (TextView) bannerView.findViewById(R.id.banner_text);

        // Each null value falls back to its low-data string independently of the other.
        if (title == null)
            title = context.getString(R.string.banner_title_lowdata);
        if (subtitle == null)
            subtitle = context.getString(R.string.banner_subtitle_lowdata);

        // Title and subtitle are on two lines; the subtitle spans start after the newline.
        SpannableString str = new SpannableString(title + "\n" + subtitle);
        // Title text is 14 and subtitle text is 12, both converted by AppUtil.toPixels; with a
        // 5-character title, the title spans cover 0..5, the newline sits at index 5, and the
        // subtitle spans run from 6 to 6 plus its length.
        str.setSpan(new AbsoluteSizeSpan(AppUtil.toPixels(14)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(AppUtil.toPixels(12)), title.length() + 1, title.length() + 1 + subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), title.length() + 1, title.length() + 1 + subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(str);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        // A null icon leaves whatever background the icon view already had.
        if (icon != null) {
            ImageView imageView = (ImageView) bannerView.findViewById(R.id.banner_icon);
            imageView.setBackground(icon);
        }

    }

    /**
     * Called once the app page gives an info URL; the listener reads infoUrl at click time.
     */
    static void setBannerOnClickListener() {
        ImageButton btn = (ImageButton) bannerView.findViewById(R.id.banner_info);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new fragment, replaces main_content with it and adds the
                // change to the back stack, so Back returns to the previous page.
                ContentFragment contentFragment = ContentFragment.newInstance(infoUrl);
                ((AppCompatActivity) appContext).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, contentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    /**
     * Uses appContext from an earlier showBanner call; before that call it is null and the first
     * resource lookup throws.
     */
    public static void refresh() {
        BinuProxy.SubscriptionStatus subscription = AppUtil.getLicense();
        BinuProxy.ConnectivityStatus connectivity = AppUtil.getConnectionType();

        // WiFi and offline ignore the subscription; when online with a subscription other than
        // FREE or PAID, or with any other connectivity value, nothing is called and the banner
        // keeps its old content.
        if (connectivity == BinuProxy.ConnectivityStatus.WIFI)
            showBanner(appContext, appContext.getResources().getDrawable(R.drawable.banner_icon_freedata),
                    appContext.getString(R.string.banner_title_wifi),
                    appContext.getString(R.string.banner_subtitle_wifi));
        else if (connectivity == BinuProxy.ConnectivityStatus.OFFLINE)
            showBanner(appContext, appContext.getResources().getDrawable(R.drawable.banner_icon_lowdata),
                    appContext.getString(R.string.banner_title_offline),
                    appContext.getString(R.string.banner_subtitle_offline));
        else if (connectivity == BinuProxy.ConnectivityStatus.ONLINE)
            if (subscription == BinuProxy.SubscriptionStatus.FREE)
                showBanner(appContext, appContext.getResources().getDrawable(R.drawable.banner_icon_freedata),
                        appContext.getString(R.string.banner_title_freedata),
                        appContext.getString(R.string.banner_subtitle_freedata));
            else if (subscription == BinuProxy.SubscriptionStatus.PAID)
                showBanner(appContext, appContext.getResources().getDrawable(R.drawable.banner_icon_lowdata),
                        appContext.getString(R.string.banner_title_lowdata),
                        appContext.getString(R.string.banner_subtitle_lowdata));
    }
}
