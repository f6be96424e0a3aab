/*
 * Row of four quick-add buttons for the amounts 1, 5, 10 and 50. Each label is built with the
 * currency symbol from NumberUtil. Every button reports its clicks to this view, which passes the
 * matching amount to an optional OnPlusValueListener. setupButtons must run after the buttons are
 * bound, which the subclass arranges.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NumberUtil;

import com.google.android.material.button.MaterialButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_plus_value)
public class PlusValueView extends FrameLayout implements View.OnClickListener {
    @ViewById
    MaterialButton buttonPlus1, buttonPlus5, buttonPlus10, buttonPlus50;

    private OnPlusValueListener onPlusValueListener;

    public PlusValueView(Context context) {super(context);}

    public PlusValueView(Context context, AttributeSet attrs) {super(context, attrs);}

    public PlusValueView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    /**
     * Labels are built in code, for example "+ " + symbol + " 10", rather than taken from string
     * resources, hence the lint suppression. This view itself is the single click handler for all
     * four buttons.
     */
    @SuppressLint("SetTextI18n")
    @AfterViews
    void setupButtons() {
        buttonPlus1.setText("+ " + NumberUtil.getCurrencySymbol() + " 1");
        buttonPlus5.setText("+ " + NumberUtil.getCurrencySymbol() + " 5");
        buttonPlus10.setText("+ " + NumberUtil.getCurrencySymbol() + " 10");
        buttonPlus50.setText("+ " + NumberUtil.getCurrencySymbol() + " 50");
        buttonPlus1.setOnClickListener(this);
        buttonPlus5.setOnClickListener(this);
        buttonPlus10.setOnClickListener(this);
        buttonPlus50.setOnClickListener(this);
    }

    public OnPlusValueListener getOnPlusValueListener() {
        return onPlusValueListener;
    }

    public void setOnPlusValueListener(OnPlusValueListener onPlusValueListener) {
        this.onPlusValueListener = onPlusValueListener;
    }

    /**
     * The button is identified by reference. With no listener set, clicks are ignored. Each amount
     * is passed as a double, so buttonPlus10 gives 10.0.
     */
    @Override
    public void onClick(View v) {
        if (getOnPlusValueListener() != null) {
            if (v == buttonPlus1)
                getOnPlusValueListener().onPlusValue(1);
            else if (v == buttonPlus5)
                getOnPlusValueListener().onPlusValue(5);
            else if (v == buttonPlus10)
                getOnPlusValueListener().onPlusValue(10);
            else if (v == buttonPlus50)
                getOnPlusValueListener().onPlusValue(50);
        }
    }

    /**
     * Receives the amount to add.
     */
    public interface OnPlusValueListener {
        void onPlusValue(double v);
    }
}
