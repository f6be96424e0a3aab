/*
 * Calculator screen opened through the static start helpers with an initial value; it hosts a
 * CalculatorView and hands back the value the user confirms. The flag read in onCreate decides
 * whether onResult and onBackPressed also publish the outcome on the default EventBus in addition
 * to setting the activity result. open and openCalculator only forward to start.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.views.CalculatorView;
import cicero.minhasfinancas.views.CalculatorView_;

import org.greenrobot.eventbus.EventBus;

/**
 * Tela da calculadora. Abre com um valor inicial e devolve o resultado em
 * "RESULT_EXTRA_RAW_RESULT" (onActivityResult do chamador) ou, quando pedido, como
 * {@link CalculatorResultEvent} no EventBus.
 */
public class CalculatorActivity extends BaseActivity implements CalculatorView.CalculatorListener {

    public static final String EXTRA_INITIAL_VALUE = "EXTRA_INITIAL_VALUE";
    public static final String EXTRA_POST_EVENT = "EXTRA_POST_EVENT";
    public static final String RESULT_EXTRA_RAW_RESULT = "RESULT_EXTRA_RAW_RESULT";

    /**
     * Read from the intent in onCreate and checked by both onResult and onBackPressed.
     */
    private boolean postEvent;

    /**
     * Resultado publicado no EventBus quando a calculadora foi aberta com postEvent.
     */
    public static class CalculatorResultEvent {
        /**
         * Null means the user left with back, not that the result was zero.
         */
        public final Double result;

        public CalculatorResultEvent(Double result) {
            this.result = result;
        }
    }

    public static void start(Activity activity, int requestCode, double initialValue) {
        // Boxes the primitive value; this path never posts events.
        start(activity, requestCode, Double.valueOf(initialValue), false);
    }

    public static void start(Activity activity, int requestCode, Double initialValue, boolean postEvent) {
        Intent intent = new Intent(activity, CalculatorActivity.class);
        // A null initial value becomes 0, so onCreate always finds a double extra.
        intent.putExtra(EXTRA_INITIAL_VALUE, initialValue != null ? initialValue : 0d);
        intent.putExtra(EXTRA_POST_EVENT, postEvent);
        // Sem código de pedido (-1) a tela só é aberta, sem resultado esperado.
        if (requestCode >= 0)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    public static void open(Activity activity, int requestCode, double initialValue) {
        start(activity, requestCode, initialValue);
    }

    public static void openCalculator(Activity activity, int requestCode, double initialValue) {
        start(activity, requestCode, initialValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double initialValue = getIntent().getDoubleExtra(EXTRA_INITIAL_VALUE, 0d);
        postEvent = getIntent().getBooleanExtra(EXTRA_POST_EVENT, false);
        CalculatorView calculatorView = CalculatorView_.build(this, initialValue);
        calculatorView.setListener(this);
        setContentView(calculatorView);
        setTitle(R.string.calculadora);
    }

    @Override
    public void onResult(long roundedValue, double value) {
        Intent data = new Intent();
        // Only the raw double is returned; roundedValue is not used.
        data.putExtra(RESULT_EXTRA_RAW_RESULT, value);
        // The result is set before finish so the caller's onActivityResult receives it.
        setResult(RESULT_OK, data);
        if (postEvent)
            EventBus.getDefault().post(new CalculatorResultEvent(value));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets a cancel result and finishes directly instead of calling super.
        setResult(RESULT_CANCELED);
        if (postEvent)
            EventBus.getDefault().post(new CalculatorResultEvent(null));
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Calculadora";
    }
}
