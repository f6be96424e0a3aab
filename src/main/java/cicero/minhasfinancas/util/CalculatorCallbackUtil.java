/*
 * Opens CalculatorActivity and delivers its result to a listener through the EventBus.
 * startCalculatorWithValue registers this object on the default bus before launching the activity.
 * The first CalculatorResultEvent unregisters it and passes a non-null result to the listener, so
 * each launch yields at most one callback. The context is cast to Activity for the launch, and a
 * listener has to be set before the result arrives.
 */
package cicero.minhasfinancas.util;

import android.app.Activity;
import android.content.Context;

import cicero.minhasfinancas.activity.CalculatorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalculatorCallbackUtil {

    private Context context;
    private CalculatorResultListener listener;


    public interface CalculatorResultListener {
        void onResult(double result);
    }

    /** Recebe o valor calculado. */
    public interface ICalculadoraCb {
        void onNumberCallback(double val);
    }

    public CalculatorCallbackUtil(Context context) {
        this.context = context;
    }

    public CalculatorResultListener getListener() {
        return listener;
    }

    public CalculatorCallbackUtil setListener(CalculatorResultListener listener) {
        this.listener = listener;
        return this;
    }

    public CalculatorCallbackUtil setCallback(final ICalculadoraCb callback) {
        // Wraps the callback as a listener through a method reference, replacing any listener
        // already set.
        return setListener(callback::onNumberCallback);
    }

    public void showCalculator(double value) {
        startCalculatorWithValue(value);
    }

    public void startCalculator() {
        startCalculatorWithValue(null);
    }


    public void startCalculatorWithValue(Double defaultValue) {
        EventBus.getDefault().register(this);
        CalculatorActivity.start(
                (Activity) context,
                -1,
                defaultValue,
                true);
    }

    @Subscribe
    public void onCalculatorResultEvent(CalculatorActivity.CalculatorResultEvent calculatorResultEvent) {
        EventBus.getDefault().unregister(this);
        // Unregistration happens even when no listener is set or the result is null, so such
        // events are dropped.
        if (getListener() != null && calculatorResultEvent.result != null) {
            getListener().onResult(calculatorResultEvent.result);
        }
    }
}
