/*
 * Lists three apps to share content to, each with its package name, the intent action to launch it
 * and an optional class name; label starts unset and is not final.
 */
package nu.bi.binuproxy;

enum SharingApp {

    WHATSAPP("com.whatsapp",
            "android.intent.action.VIEW",
            "null"
    ),
    FB("com.facebook.katana",
            "android.intent.action.VIEW",
            null
    ),
    TWITTER("com.twitter.android",
            "android.intent.action.VIEW",
            null
    );

    final String packageName;
    final String action;
    private final String className;
    String label;

    SharingApp(String pkg, String action, String className) {
        this.packageName = pkg;
        this.action = action;
        this.className = className;
    }
}
