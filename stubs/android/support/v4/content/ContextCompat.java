// Stand-in for the support library's ContextCompat: colours, permission checks and starting an
// activity with options, through the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

public class ContextCompat {
    /**
     * Context.getColor needs API 23, unlike the library.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }
}
