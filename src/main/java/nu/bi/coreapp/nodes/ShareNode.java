/*
 * Describes a share request as an Android intent action, a chooser title and a map of intent
 * extras, filled from markup attributes through the two static lookup tables. Attribute names
 * select intent extras and the action value selects an intent action; anything not in the tables
 * is ignored.
 */
package nu.bi.coreapp.nodes;

import android.support.v4.util.SimpleArrayMap;

import java.util.HashMap;
import java.util.Iterator;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

public final class ShareNode extends Element {

    public String intentAction;
    public String chooserTitle;
    public HashMap<String, String> extras;
    private final boolean enabled = false;

    /**
     * The chooser title always ends up as defaultIntentTitle, because it is assigned after the
     * attributes are applied.
     */
    public ShareNode(final AttributeList attributes, final String defaultIntentTitle) {
        super("Share");
        chooserTitle = "Share To";
        extras = new HashMap<>();
        applyAttributes(attributes);
        chooserTitle = defaultIntentTitle;
    }

    public ShareNode(final Element node) {
        super(node.name);
        chooserTitle = "Share To";
        extras = new HashMap<>();
        applyAttributes(node.attributes);
        Node child = node.getFirstChild();
        // Only a leaf TEXT first child replaces the "Share To" default.
        if (child != null && child.hasNoChildren() && child.nodeType == NodeType.TEXT) {
            chooserTitle = ((Text) child).text;
        }
    }

    private void applyAttributes(final AttributeList attributes) {
        if (attributes == null) {
            return;
        }
        final Iterator iterator = attributes.iterator();
        while (iterator.hasNext()) {
            final Attribute attr = (Attribute) iterator.next();
            final String attrName = attr.name.toLowerCase();
            if (attrName.equals("action")) {
                // The action value is looked up as given, without lower-casing, so only an exact
                // "send" or "view" matches; any other value leaves intentAction null and returns
                // at once, skipping every later attribute.
                intentAction = actionMap.get(attr.value);
                if (intentAction == null) {
                    return;
                }
            } else {
                final String extra = extraMap.get(attrName);
                if (extra != null) {
                    // Keys are Intent extra constants, and a repeated attribute overwrites the
                    // earlier value.
                    extras.put(extra, attr.value);
                }
            }
        }
    }

    private static final SimpleArrayMap<String, String> actionMap = new SimpleArrayMap<>();

    private static final SimpleArrayMap<String, String> extraMap = new SimpleArrayMap<>();

    static {
        actionMap.put("send", android.content.Intent.ACTION_SEND);
        actionMap.put("view", android.content.Intent.ACTION_VIEW);
        extraMap.put("email", android.content.Intent.EXTRA_EMAIL);
        extraMap.put("subject", android.content.Intent.EXTRA_SUBJECT);
        extraMap.put("text", android.content.Intent.EXTRA_TEXT);
        extraMap.put("title", android.content.Intent.EXTRA_TITLE);
    }
}
