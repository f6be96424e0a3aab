/*
 * Detects a second click that arrives within intervalMillis (2000 ms) of a first one, and can
 * toast a message on the first click. registerClick drives everything: a first click records its
 * time and, when a listener exists, arms timeoutRunnable, which reports when the window closes
 * without a second click. isSecondClick and isDoubleClicked are aliases of registerClick.
 */
package cicero.minhasfinancas.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class DoubleClickUtil {

    private long intervalMillis = 2000;
    private String message = null;
    private Context context;
    private long lastClickTime;
    private boolean awaitingSecondClick = false;
    private boolean notifyOnSingleClick = false;

    private OnTimeIntervalEndedListener listener;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener hears only windows that closed without a second click, unless
            // notifyOnSingleClick is set; the flag is then cleared for the next cycle.
            if ((!awaitingSecondClick || notifyOnSingleClick) && getListener() != null)
                getListener().onTimeIntervalEnded();
            awaitingSecondClick = false;
        }
    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so instances must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();

    public DoubleClickUtil() {

    }

    private void scheduleTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, intervalMillis);
    }

    public boolean registerClick() {
        // Only first clicks update lastClickTime, so the window is measured from the first click.
        // Clicks at 0 ms and 1500 ms return false, then true, and a third click at 1900 ms also
        // returns true.
        if (lastClickTime + intervalMillis > System.currentTimeMillis()) {
            awaitingSecondClick = true;
            return true;
        } else {
            awaitingSecondClick = false;
            if (getListener() != null)
                scheduleTimeout();
            if (message != null)
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        this.lastClickTime = System.currentTimeMillis();
        return false;
    }

    public OnTimeIntervalEndedListener getListener() {
        return this.listener;
    }

    public DoubleClickUtil(@NonNull final Context context, String message) {
        this();
        this.context = context;
        this.message = message;
    }

    public DoubleClickUtil(@NonNull final Context context, @StringRes int message) {
        this(context, context.getString(message));
    }

    public interface OnTimeIntervalEndedListener {

        void onTimeIntervalEnded();

    }

    public boolean isSecondClick() {
        return registerClick();
    }

    public boolean isDoubleClicked() {
        return registerClick();
    }
}
