// Stand-in for the support library's SnackbarManager: one snackbar on screen at a time
// (mCurrentSnackbar) and one waiting (mNextSnackbar), guarded by mLock; each shown snackbar is
// dismissed when its duration ends (timeouts posted on mHandler, keyed by the record).
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SnackbarManager {
    /** Callback: what the manager asks of a snackbar */
    public interface Callback {
        void show();

        void dismiss(int event);
    }

    /** SnackbarRecord: a snackbar's callback and duration (b) */
    public static class SnackbarRecord {
        /**
         * The callback is held directly here, where the library holds it through a WeakReference,
         * so there a record can outlive its snackbar with a null callback.
         */
        final Callback callback;
        public int duration;

        public SnackbarRecord(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }

    static final int LENGTH_INDEFINITE = -2;
    static final int LENGTH_SHORT = -1;
    static final int LENGTH_LONG = 0;
    private static final int DISMISS_TIMEOUT = 2;
    private static SnackbarManager instance;

    public final Object mLock = new Object();
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            timedOut((SnackbarRecord) message.obj);
            return true;
        }
    });
    public SnackbarRecord mCurrentSnackbar;
    public SnackbarRecord mNextSnackbar;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public boolean isCurrentSnackbarLocked(Callback callback) {
        return mCurrentSnackbar != null && mCurrentSnackbar.callback == callback;
    }

    public boolean isNextSnackbarLocked(Callback callback) {
        return mNextSnackbar != null && mNextSnackbar.callback == callback;
    }

    public void scheduleTimeoutLocked(SnackbarRecord record) {
        if (record.duration == LENGTH_INDEFINITE) {
            return;
        }
        int millis = record.duration > 0 ? record.duration : record.duration == LENGTH_SHORT ? 1500 : 2750;
        mHandler.removeCallbacksAndMessages(record);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, record), millis);
    }

    /** cancelSnackbarLocked: asks the snackbar to go, telling why */
    public boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        if (record.callback == null) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    public void showNextSnackbarLocked() {
        if (mNextSnackbar != null) {
            mCurrentSnackbar = mNextSnackbar;
            mNextSnackbar = null;
            mCurrentSnackbar.callback.show();
        }
    }

    /** The snackbar is on screen: its time starts. */
    void onShown(Callback callback) {
        synchronized (mLock) {
            if (isCurrentSnackbarLocked(callback)) {
                scheduleTimeoutLocked(mCurrentSnackbar);
            }
        }
    }

    /** The snackbar is gone: the next one shows. */
    void onDismissed(Callback callback) {
        synchronized (mLock) {
            if (isCurrentSnackbarLocked(callback)) {
                mCurrentSnackbar = null;
                showNextSnackbarLocked();
            }
        }
    }

    private void timedOut(SnackbarRecord record) {
        synchronized (mLock) {
            if (mCurrentSnackbar == record || mNextSnackbar == record) {
                cancelSnackbarLocked(record, DISMISS_TIMEOUT);
            }
        }
    }
}
