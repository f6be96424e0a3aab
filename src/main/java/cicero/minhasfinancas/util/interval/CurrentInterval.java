package cicero.minhasfinancas.util.interval;

import android.content.Context;

import cicero.minhasfinancas.util.EventBus;

/**
 * A class that can get the current interval
 * without changing the period
 */
public class CurrentInterval extends BaseInterval {

    public CurrentInterval(Context context, EventBus bus, Type type, int startDayOfWeek) {
        super(context, bus, type, startDayOfWeek);
        // Registers on the bus so that this instance can act as a producer for subscribers.
        bus.register(this);
    }

    public CurrentInterval produceCurrentInterval() {
        return this;
    }
}
