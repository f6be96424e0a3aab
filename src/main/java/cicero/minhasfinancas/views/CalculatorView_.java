/*
 * Subclass that gives CalculatorView its layout, view binding and instance state. build constructs
 * it, registers it with its own OnViewChangedNotifier and calls onFinishInflate, which inflates
 * R.layout.view_calculator into the view once and notifies onViewChanged. That callback looks up
 * each field by id and then runs initViews. savedValue is stored in and read from a Bundle that
 * wraps the parent's state.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalculatorView_ extends CalculatorView implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CalculatorView_(Context context, double initialValue) {
        super(context, initialValue);
        registerNotifier();
    }

    private void registerNotifier() {
        // Swaps in this instance's notifier only for the registration, then restores the previous
        // global one, so the listener is attached to this view's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CalculatorView build(Context context, double initialValue) {
        CalculatorView_ instance = new CalculatorView_(context, initialValue);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable _superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("instanceState", _superState);


        saveValue(state);


        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState. savedValue may come back null, which
        // means a key had already been pressed.
        Bundle state_ = (Bundle) state;
        Parcelable superState = state_.getParcelable("instanceState");

        savedValue = (Double) state_.getSerializable("value");

        super.onRestoreInstanceState(superState);
    }

    private void saveValue(Bundle state) {
        state.putSerializable("value", savedValue);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        resultContainer = (ViewGroup) hasViews.internalFindViewById(R.id.resultContainer_V);
        resultText = (TextView) hasViews.internalFindViewById(R.id.result_TV);
        resultClearer = hasViews.internalFindViewById(R.id.resultClearer_V);
        equalsButton = (Button) hasViews.internalFindViewById(R.id.equals_B);
        equalsButton2 = (ImageButtonIon) hasViews.internalFindViewById(R.id.equals_B_2);

        initViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated and bound a second time if onFinishInflate
        // runs again.
        if (!inflated) {
            inflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_calculator, this);
            viewChangedNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
