package nu.bi.coreapp;

import binumobile.binuapp.R;

/**
 * The built-in menu and drawer actions, named by a menuitem's action attribute. Ids stay at 32 and
 * below; content items get ids from 33 up.
 */
public enum MenuAction {
    UNKNOWN(0, 0, 0, ""),
    USAGE(1, R.drawable.ic_action_usage, R.string.action_usage, "Data Usage"),
    ABOUT(2, R.drawable.ic_action_about, R.string.action_about, "About"),
    RATE(3, R.drawable.ic_action_rate, R.string.action_rate, "Rate this App"),
    SHARE(4, R.drawable.ic_action_share, R.string.action_share, "Share this App"),
    BOOKMARK(5, R.drawable.ic_action_bookmark, R.string.action_bookmark, "Bookmarks"),
    CONFIG(6, R.drawable.ic_action_config, R.string.action_config, "Settings");

    public final int id;
    public final int iconRes;
    public final int titleRes;
    public final String label;

    /** The bookmarks page: its pseudo-URL, the preferences file that holds the bookmarks, and the
     * icons of a page that is or is not bookmarked. */
    public final String url = "binu://bookmarks";
    public final String prefsName = "bookmarks";
    public final int activeIcon = R.drawable.ic_action_bookmark;
    public final int inactiveIcon = R.drawable.ic_action_bookmark_border;

    MenuAction(int id, int iconRes, int titleRes, String label) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.label = label;
    }

    /**
     * UNKNOWN for an id that no action has.
     */
    public static MenuAction fromId(int id) {
        for (MenuAction action : values()) {
            if (action.id == id) return action;
        }
        return UNKNOWN;
    }
}
