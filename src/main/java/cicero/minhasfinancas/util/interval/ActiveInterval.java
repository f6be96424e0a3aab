/*
 * Moves a held interval one period back or forward. The period length comes from the inherited
 * getPeriodForType, and each move is reported through notifyChanged.
 */
package cicero.minhasfinancas.util.interval;

import android.content.Context;

import cicero.minhasfinancas.util.EventBus;

import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Get the current active Interval
 */
public class ActiveInterval extends BaseInterval {

    public ActiveInterval(Context context, EventBus bus, Type type, int startDayOfWeek) {
        super(context, bus, type, startDayOfWeek);
    }

    public ActiveInterval produceActiveInterval() {
        return this;
    }

    public void previous() {
        Period period = getPeriodForType();
        // Ends exactly where the current interval starts, so back and forward steps stay
        // contiguous.
        interval = new Interval(period, interval.getStart());
        notifyChanged();
    }

    public void next() {
        Period period = getPeriodForType();
        // Starts at the current end and spans one period.
        interval = new Interval(interval.getEnd(), period);
        notifyChanged();
    }
}
