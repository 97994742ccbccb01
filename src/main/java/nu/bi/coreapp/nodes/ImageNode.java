/*
 * Describes an image to show: its source URL, an optional click target, alt text, a weight, image
 * options and a load mode. One constructor wraps a bare URL; the other reads attributes from an
 * XML element and resolves relative source and click URLs against baseUrl. modesByName maps the
 * lowercase mode strings to LoadMode values.
 */
package nu.bi.coreapp.nodes;

import nu.bi.binuproxy.StringUtil;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;

import java.util.HashMap;
import java.util.Iterator;

public final class ImageNode extends Element {
    public enum LoadMode {IMMEDIATE, ONCLICK};
    public static final HashMap<String, LoadMode> modesByName = new HashMap<>();
    private String altText;
    public String url;
    public String clickUrl;
    public String mode;
    public int weight;
    public String imageOptions;
    private boolean loaded;

    static {
        modesByName.put("immediate", LoadMode.IMMEDIATE);
        modesByName.put("onclick", LoadMode.ONCLICK);
    }

    public ImageNode(String url) {
        super(ElementType.IMG);
        loaded = false;
        weight = -1;
        imageOptions = "c_fit";
        mode = "immediate";

        this.url = url;
        weight = 33;
        altText = null;
    }

    public ImageNode(Element source, String baseUrl) {
        super(source.name);
        loaded = false;
        // These defaults hold when the matching attribute is absent: weight -1, image options
        // c_fit and mode immediate.
        weight = -1;
        imageOptions = "c_fit";
        mode = "immediate";

        AttributeList attributes = source.attributes;
        if (attributes != null) {
            Iterator iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute a = (Attribute) iterator.next();
                switch (a.name.toLowerCase()) {
                    case "src":
                    case "url":
                        String url = a.value;
                        // Values that do not match URL_PATTERN are treated as relative and get
                        // baseUrl prepended; a base of site/ and img/a.png give site/img/a.png.
                        if (!URL_PATTERN.matcher(url).matches()) url = baseUrl + url;
                        this.url = url;
                        break;

                    case "alttext":
                        altText = a.value;
                        break;

                    case "weight":
                        // A weight that cannot be parsed gets the -1 passed as fallback.
                        weight = StringUtil.parseIntOrDefault(a.value, -1);
                        break;

                    case "binuimgopt":
                        imageOptions = a.value;
                        break;

                    case "href":
                    case "clickurl":
                        url = a.value;
                        // An empty href or clickurl leaves clickUrl unset, so the image has no
                        // click target.
                        if (!a.value.isEmpty()) {
                            if (!URL_PATTERN.matcher(url).matches()) url = baseUrl + url;
                            clickUrl = url;
                        }
                        break;

                    case "mode":
                        mode = a.value;
                        break;
                }
            }
        }
    }
}
