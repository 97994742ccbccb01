package nu.bi.binuproxy.session;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import nu.bi.binuproxy.StringUtil;

/**
 * Locale and time zone reported with the session. The coordinates are always 0.
 */
final class LocaleInfo {
    // The locale of the user in the language-country format
    final String locale;

    // The timezone matching the user city/continent
    final String timeZone;

    // The latitude
    final float latitude;

    // The longitude
    final float longitude;

    final String countryIso;

    LocaleInfo(Context context, String countryCode) {
        latitude = 0;
        longitude = 0;

        Configuration config = context.getResources().getConfiguration();

        //get the right locale to use based on version
        Locale configLocale = null;
        // Below API 24 only the single config.locale exists; from 24 the first of the locale list
        // is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            configLocale = config.locale;
        } else {
            configLocale = config.getLocales().get(0);
        }

        // e.g. "en-US", or "en-" when the locale has no country.
        locale = configLocale.getLanguage() + "-" + configLocale.getCountry();
        countryIso = countryCode;
        timeZone = TimeZone.getDefault().getID();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[%.2f, %.2f, %s, %s, %s]", latitude, longitude, StringUtil.jsonEscape(countryIso), StringUtil.jsonEscape(locale),
                StringUtil.jsonEscape(timeZone));
    }
}
