/*
 * Rewrites image URLs so they go through the proxy's image optimizer. init must run first: it
 * caches the display metrics and the optimizer base URL that optimizeUrl reads. optimizeUrl merges
 * option strings from three sources, turns pixel sizes into dp, reports the resolved target size
 * through outputDimensions, and prefixes the original URL with the optimizer path and options.
 * Both of its return paths give null when the config is disabled.
 */
package nu.bi.binuproxy;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProxyHelper {

    private static DisplayMetrics displayMetrics;
    private static String imageBaseUrl;

    /**
     * Matches "key_value" pairs such as "w_300", "dw_0.5" or "c_crop;"; anything else, including
     * the commas that join the sources, is skipped.
     */
    private static Pattern paramPattern = Pattern.compile("([\\w]+)\\s*_\\s*([\\w|:.]+)[;]?");

    public static String optimizeUrl(int width, int height, String url, String binuImgOpt, String regexOpt
            , HashMap<String, Integer> outputDimensions) {
        float density = displayMetrics.density;
        AppConfig config = BinuProxy.getConfig();
        // URLs already on the proxy host are returned as they are, so they are never wrapped
        // twice.
        if (url.startsWith("http://" + config.settings.host)) {
            return config.enabled ? url : null;
        }
        HashMap<String, String> params = new HashMap<>();

        String opts = "";

        Uri uri = Uri.parse(url);
        String queryOpt = uri.getQueryParameter("binuImgOpt");
        // Later options override earlier ones
        if (binuImgOpt != null) {
            opts += binuImgOpt;
        }

        if (regexOpt != null) {
            opts += ("," + regexOpt);
        }

        if (queryOpt != null) {
            opts += ("," + queryOpt);
        }

        opts = opts.trim();

        // Each match is put into the map, so a key repeated in a later source replaces the earlier
        // value, e.g. "w_300" then ",w_200" leaves w=200.
        Matcher m = paramPattern.matcher(opts);
        while(m.find()) {
            params.put(m.group(1), m.group(2));
        }

        // Gravity g is kept only when c is crop (any case).
        String tmp = params.get("c");
        if (tmp == null || !tmp.equalsIgnoreCase("crop")) {
            params.remove("g");
        }

        if (!params.containsKey("w") && !params.containsKey("h")) {
            // Fall back to the given width and height only when no option sets them.
            if (width != 0) {
                params.put("w", Integer.toString(width));
            }

            if (height != 0) {
                params.put("h", Integer.toString(height));
            }
        }

        // w and h must be integers here; each is divided by density and truncated, e.g. w 600 at
        // density 2 becomes 300.
        if (params.containsKey("w")) {
            params.put("w", Integer.toString((int) (Integer.parseInt(params.get("w")) / density)));
        }

        if (params.containsKey("h")) {
            params.put("h", Integer.toString((int) (Integer.parseInt(params.get("h")) / density)));
        }

        if (!params.containsKey("dw")) {
            params.put("dw", Integer.toString(width));
        }

        // dw and dh are removed from the options either way; when outputDimensions is given they
        // are first resolved to pixels, e.g. dw "0.5" with width 600 gives 300, dw "auto" gives
        // 600.
        if (outputDimensions != null) {
            int intValue;
            tmp = params.get("dw");
            try {
                intValue = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                // A value that is not an integer is taken as a fraction of width; a word as the
                // whole width, as if dw were not given.
                double value = tmp.matches("\\d*\\.\\d+") ? Double.parseDouble(tmp) : 1;
                intValue = (int) (value * width);
            }
            outputDimensions.put("dw", intValue);

            // If "dw" resolves to zero, remove "w".
            if (intValue == 0) {
                params.remove("w");
            }
        }
        params.remove("dw");

        if (!params.containsKey("dh")) {
            params.put("dh", Integer.toString(height));
        }

        if (outputDimensions != null) {
            int intValue;
            tmp = params.get("dh");
            try {
                intValue = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                double value = tmp.matches("\\d*\\.\\d+") ? Double.parseDouble(tmp) : 1;
                intValue = (int) (value * height);
            }
            outputDimensions.put("dh", intValue);
        }
        params.remove("dh");

        // A source equal to "false" (any case) leaves the URL unchanged, though the options are
        // still parsed and outputDimensions is still filled.
        if (binuImgOpt == null || !binuImgOpt.equalsIgnoreCase("false")) {
            if (regexOpt == null || !regexOpt.equalsIgnoreCase("false")) {
                if (queryOpt == null || !queryOpt.equalsIgnoreCase("false")) {
                    tmp = "";
                    // HashMap order is unspecified, so w=300 and h=200 may give "w_300,h_200" or
                    // "h_200,w_300".
                    for (String key : params.keySet()) {
                        tmp += key + "_" + params.get(key) + ",";
                    }
                    // Drops the trailing comma; an empty map leaves tmp empty, giving base + "/" +
                    // url.
                    if (tmp.length() > 1 && tmp.charAt(tmp.length() - 1) == ',') {
                        tmp = tmp.substring(0, tmp.length() - 1);
                    }
                    if (uri.getPath().matches(".+\\.(svg)")) {
                        // SVG images are requested with only "w_1".
                        tmp = "w_1";
                    }
                    tmp = String.format(imageBaseUrl + "%s/%s", tmp, url);
                    if (uri.getPath().matches(".+\\.(svg)")) {
                        // Keep SVG as the output format instead of WEBP.
                        tmp = tmp.replaceAll("f_webp,", "f_svg,");
                    }
                    url = tmp;
                }
            }
        }

        return config.enabled ? url : null;
    }

    /**
     * Uses only the given width and height plus the URL's binuImgOpt query parameter as options.
     */
    public static String optimizeUrl(int width, int height, String url, HashMap<String, Integer> outputDimensions) {
        return optimizeUrl(width, height, url, null, null, outputDimensions);
    }

    /**
     * Must run after the config is set and before optimizeUrl, which reads both fields without a
     * null check.
     */
    static void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        imageBaseUrl = "http://" + BinuProxy.getConfig().settings.host
                + context.getResources().getString(AppResources.StringIds.binu_img_optimizer_str);
    }
}
