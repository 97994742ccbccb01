// Stand-in for the support library's SnackbarManager under its ProGuard name k: one snackbar on
// screen at a time (c) and one waiting (d), guarded by the lock a; each shown snackbar is dismissed
// when its duration ends (timeouts posted on b, keyed by the record).
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class k {
    /** Callback: what the manager asks of a snackbar */
    public interface a_2 {
        void show();

        void dismiss(int event);
    }

    /** SnackbarRecord: a snackbar's callback and duration (b) */
    public static class b_2 {
        final a_2 callback;
        public int b;

        public b_2(int duration, a_2 callback) {
            this.b = duration;
            this.callback = callback;
        }
    }

    static final int LENGTH_INDEFINITE = -2;
    static final int LENGTH_SHORT = -1;
    static final int LENGTH_LONG = 0;
    private static final int DISMISS_TIMEOUT = 2;
    private static k instance;

    public final Object a = new Object();
    public Handler b = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            timedOut((b_2) message.obj);
            return true;
        }
    });
    public b_2 c;
    public b_2 d;

    /** getInstance */
    public static k a() {
        if (instance == null) {
            instance = new k();
        }
        return instance;
    }

    /** isCurrentSnackbarLocked */
    public boolean d(a_2 callback) {
        return c != null && c.callback == callback;
    }

    /** isNextSnackbarLocked */
    public boolean e(a_2 callback) {
        return d != null && d.callback == callback;
    }

    /** scheduleTimeoutLocked */
    public void a(b_2 record) {
        if (record.b == LENGTH_INDEFINITE) {
            return;
        }
        int millis = record.b > 0 ? record.b : record.b == LENGTH_SHORT ? 1500 : 2750;
        b.removeCallbacksAndMessages(record);
        b.sendMessageDelayed(Message.obtain(b, 0, record), millis);
    }

    /** cancelSnackbarLocked: asks the snackbar to go, telling why */
    public boolean a(b_2 record, int event) {
        if (record.callback == null) {
            return false;
        }
        b.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    /** showNextSnackbarLocked */
    public void b() {
        if (d != null) {
            c = d;
            d = null;
            c.callback.show();
        }
    }

    /** The snackbar is on screen: its time starts. */
    void onShown(a_2 callback) {
        synchronized (a) {
            if (d(callback)) {
                a(c);
            }
        }
    }

    /** The snackbar is gone: the next one shows. */
    void onDismissed(a_2 callback) {
        synchronized (a) {
            if (d(callback)) {
                c = null;
                b();
            }
        }
    }

    private void timedOut(b_2 record) {
        synchronized (a) {
            if (c == record || d == record) {
                a(record, DISMISS_TIMEOUT);
            }
        }
    }
}
