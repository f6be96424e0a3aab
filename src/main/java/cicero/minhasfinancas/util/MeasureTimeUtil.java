package cicero.minhasfinancas.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Process-wide stopwatch keyed by tag. The unsynchronized maps and lazy singleton assume it is
 * used from one thread.
 */
public class MeasureTimeUtil {
    private static MeasureTimeUtil instance;
    private HashMap<String, Long> startTimes = new HashMap<>();
    private HashMap<String, Long> lastTimes = new HashMap<>();

    private MeasureTimeUtil() {
    }

    public static MeasureTimeUtil getInstance() {
        if (instance == null) {
            instance = new MeasureTimeUtil();
        }
        return instance;
    }

    /**
     * Returns the time in milliseconds since the {@link #start(String)} call
     * and logs it together with the time since the previous lap.
     */
    public long lap(final String tag) {
        return compute(tag, null, false, true);
    }

    public long stop(final String tag) {
        return stop(tag, true);
    }

    public long stop(final String tag, boolean showLog) {
        return compute(tag, null, true, showLog);
    }

    public void start(final String tag) {
        startTimes.put(tag, System.currentTimeMillis());
        lastTimes.put(tag, System.currentTimeMillis());
    }

    /**
     * @param tag     the measurement key
     * @param message optional text appended to the log line
     * @param isEnd   whether the measurement is finished and removed
     * @param showLog whether the result is logged
     * @return the time elapsed from the call to {@link #start(String)} to this call.
     */
    private long compute(final String tag, final String message, final boolean isEnd, boolean showLog) {
        Long time = startTimes.get(tag);
        if (time == null) {
            return 0;
        }
        final long timeElapsedSinceStart = System.currentTimeMillis() - time;
        // The current time is read separately for each value, so the total and the lap can differ
        // by a few milliseconds.
        final long timeElapsedlastLap = System.currentTimeMillis() - lastTimes.get(tag);

        // Resets the lap reference so the next lap measures only from this call.
        lastTimes.put(tag, System.currentTimeMillis());
        if (showLog) {
            if (isEnd) {
                Log.d("MEASURE_" + tag, "End: " + timeElapsedSinceStart + (!TextUtils.isEmpty(message)? " | " + message : ""));
            } else {
                Log.d("MEASURE_" + tag, "Total: " + timeElapsedSinceStart + " | Current: " + timeElapsedlastLap + ( !TextUtils.isEmpty(message)? " | " + message : ""));
            }
        }
        if (isEnd) {
            // Only the start time is removed. The last-lap entry stays until start is called again
            // for the tag.
            startTimes.remove(tag);
        }
        return timeElapsedSinceStart;
    }

    public long end(final String tag) {
        return stop(tag);
    }
}
