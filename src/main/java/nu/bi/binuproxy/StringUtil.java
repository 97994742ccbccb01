/*
 * Static helpers for opening links, parsing with defaults, reading raw resources, building JSON
 * text and matching host patterns. The methods keep no state and do not depend on each other.
 * Several parse or read helpers log or absorb failures and return a default or an empty string, or
 * skip the entry.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.JsonWriter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringUtil {


    /**
     * Builds a Custom Tab intent with a share menu item, a collapsible URL bar and the page title,
     * then starts it with the builder's animation bundle.
     */
    public static void openCustomTab(Context ctx, String link) {
        CustomTabsIntent customTabs = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .enableUrlBarHiding()
                .setShowTitle(true)
                .build();
        Uri uri = Uri.parse(link);
        customTabs.intent.setData(uri);
        ContextCompat.startActivity(ctx, customTabs.intent, customTabs.startAnimationBundle);
    }

    public static int parseIntOrDefault(String value, int defaultVal) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e("Util", "getIntValue: ", e);
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * Checks containsKey rather than testing for null, so a key mapped to null returns null, not
     * defaultVal.
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultVal) {
        if(map.containsKey(key)) {
            return map.get(key);
        } else {
            return defaultVal;
        }
    }

    /**
     * Reads in 512-byte chunks until read returns no bytes, then decodes with the platform default
     * charset; on IOException the stream is closed and "" is returned.
     */
    public static String readRawResource(Context ctx, int rawId) {
        byte buf[] = new byte[512];
        Resources res = ctx.getResources();
        InputStream is = res.openRawResource(rawId);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int count;
            while((count = is.read(buf)) > 0)
            {
                os.write(buf, 0, count);
            }
            is.close();
            return os.toString();
        } catch (IOException e) {
            Log.e("Util", "readRawFile: Error reading " + res.getResourceName(rawId), e);
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return "";
    }

    /**
     * Writes the value as the only element of a JSON array and strips the brackets, so quotes
     * remain: a"b becomes "a\"b" with its surrounding quotes, and null becomes null unquoted.
     */
    public static String jsonEscape(String value) {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        try {
            writer.beginArray().value(value).endArray();
        } catch (Throwable t) {
            Log.e("Util", "Unable to JSON-encode string \"" + value + "\"");
        }
        value = sw.toString();
        return value.substring(1, value.length() - 1);
    }

    /**
     * Converts the list into a JSON-compatible string, including the enclosing square brackets.
     */
    public static String toJsonArray(final List list) {
        if (list == null || list.isEmpty()) {
            return "[]";
        }
        // Elements are joined by toString with no quoting, so they must already be JSON text; e.g.
        // [1, 2] gives [1,2] once the last comma becomes ']'.
        final StringBuilder sb = new StringBuilder("[");
        for (Object o : list) {
            sb.append(o.toString());
            sb.append(',');
        }
        sb.setCharAt(sb.length() - 1, ']');
        return sb.toString();
    }

    static ArrayList<Pattern> loadDatafreePatterns(Context ctx) {
        String[] patterns = ctx.getResources().getStringArray(AppResources.ArrayIds.datafree_domain);
        ArrayList<Pattern> result = new ArrayList<>();
        if (patterns.length > 0) {
            for (String pattern : patterns) {
                // '.' is escaped and '*' becomes '.*', matched case-insensitively with no anchors,
                // e.g. "*.a.b" becomes ".*\.a\.b".
                try {
                    result.add(
                            Pattern.compile(
                                    pattern.replace(".", "\\.").replace("*", ".*"),
                                    Pattern.CASE_INSENSITIVE)
                    );
                } catch (PatternSyntaxException e) {
                    // Skip patterns that fail to compile.
                } catch (Exception e) {
                    // Skip patterns that fail to compile.
                }
            }
        }
        return result;
    }

    public static String extractHost(String url) {
        try {
                if (url == null || url.isEmpty()) {
                    return url;
                }
            return (new URL(url)).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

}
