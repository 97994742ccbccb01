/*
 * Turns a dialog element into a popup whose button action, display frequency and exit behaviour
 * come from attributes; the element's first text child becomes the message. show decides from mode
 * and the stored msgNodeDate and msgNodeId in settings whether to display, then writes a day
 * marker and the id to the "MainActivity" preferences. doAction builds the AlertDialog for the
 * action. Rate and share prompts also need the navigation count to exceed atCount and no declined
 * or done flag set. UPDATE displays nothing.
 */
package nu.bi.coreapp.nodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import binumobile.binuapp.R;

import java.util.Iterator;

import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.MenuHelper;
import static nu.bi.coreapp.AppConfig.settings;
import nu.bi.binuproxy.StringUtil;
import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.xml.Attribute;
import nu.bi.coreapp.xml.AttributeList;
import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.Node;
import nu.bi.coreapp.xml.NodeType;
import nu.bi.coreapp.xml.Text;

/**
 * A configurable popup that shows a message or asks for a rating or a share. Its constructor reads
 * settings without a null check, so settings must be loaded first.
 */
public final class MessageDialog extends Element {

    /**
     * VIEW is both the default and the fallback for an unrecognised action value.
     */
    private enum ButtonAction { UPDATE, VIEW, RATE, SHARE }
    /**
     * The chosen name also becomes the VIEW dialog's button label; FINISH additionally closes the
     * activity.
     */
    private enum ExitAction { FINISH, CONTINUE }
    /**
     * A missing mode gives ALWAYS, but an unrecognised one gives ONCE.
     */
    private enum Mode { ALWAYS, ONCE, DAILY }

    private ButtonAction action;
    private ExitAction onExit;
    private Mode mode;

    private String title;
    private String message;
    private String id;
    private String style;

    /**
     * Navigation-count threshold for rate and share prompts; the count must be strictly greater.
     */
    private int atCount;

    public MessageDialog(Element srcElement) {
        super(srcElement.name);

        this.title = "";
        this.message = "";

        this.action = ButtonAction.VIEW;
        this.onExit = ExitAction.CONTINUE;
        this.mode = Mode.ALWAYS;

        // Read before the attributes so an atcount attribute can override it; an unparsable
        // atcount falls back to the same setting.
        this.atCount = settings.rateMsgAtCount;

        AttributeList attributes = srcElement.attributes;

        if (attributes != null) {
            Iterator iterator = attributes.iterator();

            while (iterator.hasNext()) {
                Attribute attribute = (Attribute) iterator.next();

                switch (attribute.name.toLowerCase()) {
                    case "mode":
                        try {
                            // For example "daily" gives DAILY, while "weekly" falls back to ONCE.
                            mode = Mode.valueOf(attribute.value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            mode = Mode.ONCE;
                        }
                        break;
                    case "action":
                        try {
                            action = ButtonAction.valueOf(attribute.value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            action = ButtonAction.VIEW;
                        }
                        break;
                    case "style":
                        style = attribute.value;
                        break;
                    case "id":
                        id = attribute.value;
                        break;
                    case "title":
                        title = attribute.value;
                        break;
                    case "onexit":
                        try {
                            onExit = ExitAction.valueOf(attribute.value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            onExit = ExitAction.CONTINUE;
                        }
                        break;
                    case "atcount":
                        atCount = StringUtil.parseIntOrDefault(attribute.value, settings.rateMsgAtCount);
                        break;
                }
            }
        }

        Node node = srcElement.getFirstChild();

        // Only the first child is examined, so a message preceded by another tag stays empty.
        if (node != null && node.hasNoChildren() && node.nodeType == NodeType.TEXT) {
            message = ((Text) node).text;
        }

        // Applied after the attributes, so a mode attribute has no effect for RATE and SHARE;
        // their repetition is limited instead by the count and flags in doAction.
        if (this.action == ButtonAction.RATE || this.action == ButtonAction.SHARE) {
            mode = Mode.ALWAYS;
        }

    }

    public final void show(final Context theContext, final ShareNode theNode) {
        // Holds the marker written to preferences after the switch: a day number, -1 or 0.
        int day = 0;

        switch (mode) {
            case DAILY:
                // Whole days since the epoch in UTC, e.g. 172,800,000 ms gives day 2.
                day = (int) (System.currentTimeMillis() / 1000 / 60 / 60 / 24);

                // Shows at most once per calendar day, since msgNodeDate holds the day stored
                // by an earlier call.
                if (settings.msgNodeDate < day) {
                    doAction(theContext, theNode);
                }
                break;
            case ONCE:
                // -1 is stored so that msgNodeDate is non-zero after a ONCE dialog; after
                // that, only a different id shows again.
                day = -1;

                // A dialog without an id attribute passes the id test every time, since
                // equalsIgnoreCase with null is false.
                if (settings.msgNodeDate == 0 || !settings.msgNodeId.equalsIgnoreCase(id)) {
                    doAction(theContext, theNode);
                }
                break;
            case ALWAYS:
                // Storing 0 means a later ONCE dialog shows again, and a DAILY one shows since 0
                // is below any current day.
                day = 0;

                doAction(theContext, theNode);
                break;

        }

        // Written whether or not the dialog was shown, so a skipped ONCE dialog writes -1 and its
        // id again.
        final SharedPreferences.Editor editor = theContext.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit()
                .putInt("msg_node_date", day)
                .putString("msg_node_id", id);

        editor.apply();
    }

    private void doAction(final Context theContext, final ShareNode shareNode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(theContext);

        // The same preferences file that show writes to; the rate and share flags live here.
        final SharedPreferences prefs = theContext.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

        // The prompt appears only once the navigation count is strictly above atCount, e.g. with
        // atCount 5 it first appears on the sixth navigation.
        // The session keeps the count in the "BinuProxy" prefs.
        int navCount = theContext.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).getInt("nav_count", 0);

        final DialogInterface.OnClickListener listener;

        switch (this.action) {
            case VIEW:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dInterface, int button) {
                        dInterface.dismiss();

                        switch (onExit) {
                            case FINISH:
                                ((Activity) theContext).finish();
                                break;
                        }
                    }
                };

                // Cancelable false means the only way out is the button, so the onExit handling
                // always runs.
                builder.setTitle(this.title.isEmpty() ? "Message" : this.title)
                        .setPositiveButton(onExit.toString(), listener)
                        .setCancelable(false)
                        .setMessage(this.message.trim())
                        .create()
                        .show();

                break;
            case RATE:
                // Both the declined and the done flag must be unset; e.g. with atCount 5 and
                // navCount 5, nothing is shown.
                if (navCount > atCount && !prefs.getBoolean("declined_rate_app", false) && !prefs.getBoolean("rated_app", false)) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dInterface, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    MenuHelper.rateApp(theContext);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    // The "MainActivity" copy and the session count are both
                                    // reset, so the prompt waits until the count passes atCount
                                    // again.
                                    prefs.edit()
                                            .putInt("nav_count", 0)
                                            .apply();

                                    SessionManager.resetNavCount();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // The stored flag fails the check above from then on, so this
                                    // prompt never shows again.
                                    prefs.edit()
                                            .putBoolean("declined_rate_app", true)
                                            .apply();
                                    break;
                            }
                        }
                    };

                    builder.setTitle(this.title.isEmpty() ? MenuAction.RATE.label : this.title)
                            .setPositiveButton(R.string.button_rate, listener)
                            .setNeutralButton(R.string.button_remind, listener)
                            .setNegativeButton(R.string.button_decline, listener)
                            .setCancelable(false)
                            .setMessage(this.message.trim())
                            .create()
                            .show();
                }
                break;
            case SHARE:
                if (navCount > atCount && !prefs.getBoolean("declined_share_app", false) && !prefs.getBoolean("shared_app", false)) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dInterface, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The flag is stored before the share opens, so the prompt is
                                    // not offered again even if the share is abandoned.
                                    prefs.edit().putBoolean("shared_app", true).apply();
                                    MenuHelper.share(theContext, null, shareNode);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    prefs.edit()
                                            .putInt("nav_count", 0)
                                            .apply();

                                    SessionManager.resetNavCount();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    prefs.edit()
                                            .putBoolean("declined_share_app", true)
                                            .apply();
                                    break;
                            }
                        }
                    };

                    builder.setTitle(this.title.isEmpty() ? MenuAction.SHARE.label : this.title)
                            .setPositiveButton(R.string.button_share, listener)
                            .setNeutralButton(R.string.button_remind, listener)
                            .setNegativeButton(R.string.button_decline, listener)
                            .setCancelable(false)
                            .setMessage(this.message.trim())
                            .create()
                            .show();
                }
                break;
            // UPDATE builds no dialog, though show still records the marker and id.
            case UPDATE:
                break;

        }
    }

}
