/*
 * Holds one period of a chosen size that starts at the beginning of the current day, week, month
 * or year, taken from the device clock with Joda-Time. Changing the type rebuilds the interval and
 * posts this object to the EventBus, so subscribers read getInterval after the event.
 */
package cicero.minhasfinancas.util.interval;

import android.content.Context;

import cicero.minhasfinancas.util.EventBus;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Um período (dia, semana, mês ou ano) que começa no período atual; as mudanças são publicadas
 * no barramento.
 */
public abstract class BaseInterval {

    public enum Type {
        DAY, WEEK, MONTH, YEAR
    }

    protected final Context context;
    protected final EventBus bus;
    protected Type type;
    /**
     * Compared with Joda's getDayOfWeek below, so it must use the same 1 to 7 scale.
     */
    protected final int startDayOfWeek;
    protected Interval interval;

    public BaseInterval(Context context, EventBus bus, Type type, int startDayOfWeek) {
        this.context = context;
        this.bus = bus;
        this.type = type;
        this.startDayOfWeek = startDayOfWeek;
        // Built in the constructor without notifying the bus.
        this.interval = new Interval(getStartOfCurrentPeriod(), getPeriodForType());
    }

    protected DateTime getStartOfCurrentPeriod() {
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        switch (type) {
            case WEEK:
                // Days back to the last start day: today Thursday (4) with start Monday (1) gives
                // (4-1+7)%7 = 3. The +7 keeps the result non-negative when today's number is
                // smaller.
                int diff = (today.getDayOfWeek() - startDayOfWeek + 7) % 7;
                return today.minusDays(diff);
            case MONTH:
                return today.withDayOfMonth(1);
            case YEAR:
                return today.withDayOfYear(1);
            default:
                return today;
        }
    }

    public Period getPeriodForType() {
        switch (type) {
            case WEEK:
                return Period.weeks(1);
            case MONTH:
                return Period.months(1);
            case YEAR:
                return Period.years(1);
            default:
                return Period.days(1);
        }
    }

    public Interval getInterval() {
        return interval;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
        // Recomputed from today, so the new interval always covers the current period.
        this.interval = new Interval(getStartOfCurrentPeriod(), getPeriodForType());
        notifyChanged();
    }

    protected void notifyChanged() {
        // With a null bus the change is silent.
        if (bus != null) bus.post(this);
    }
}
