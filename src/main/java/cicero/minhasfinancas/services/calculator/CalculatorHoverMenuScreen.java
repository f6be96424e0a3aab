/*
 * Supplies the fullscreen content of the calculator hover menu. The CalculatorView is built once
 * in the constructor from the application context and the initial value, and every getView call
 * returns that same view. When the calculator reports a value, the hover view collapses.
 */
package cicero.minhasfinancas.services.calculator;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.views.CalculatorView;
import cicero.minhasfinancas.views.CalculatorView_;

import io.mattcarroll.hover.Content;
import io.mattcarroll.hover.HoverView;

public class CalculatorHoverMenuScreen implements Content {
    private final Context mContext;
    private final CalculatorView mCalculatorView;
    private final double initialValue;

    public CalculatorHoverMenuScreen(@NonNull Context context, HoverView hoverView, double initialValue) {
        this.initialValue = initialValue;
        // The view is built from the application context rather than from the context passed in.
        mContext = context.getApplicationContext();
        mCalculatorView = createScreenView();
        // Any value reported by the calculator triggers hoverView.collapse(); the value itself is not
        // used here.
        mCalculatorView.setListener((v, value) -> hoverView.collapse());
    }

    @Override
    public void onShown() {

    }

    @Override
    @NonNull
    public View getView() {
        return mCalculatorView;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onHidden() {

    }

    /**
     * Needs mContext and initialValue to be set first; the constructor assigns both before calling
     * this method.
     */
    @NonNull
    private CalculatorView createScreenView() {
        CalculatorView calculatorView = CalculatorView_.build(mContext, initialValue);
        return calculatorView;
    }
}
