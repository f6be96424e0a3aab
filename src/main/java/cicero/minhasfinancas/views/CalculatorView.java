/*
 * Numeric keypad calculator panel that forwards each key press to a Calculator and mirrors its
 * display text into resultText. It starts from an initial value kept in savedValue: while
 * savedValue is non-null, the first digit typed clears the calculator instead of extending that
 * value, while an operator, dot or delete keeps it as the current operand. Two equals buttons are
 * swapped with slide animations, equalsButton while an operation is pending and equalsButton2
 * otherwise, and pressing equals with nothing pending hands the result to the CalculatorListener.
 * A long press on delete clears everything behind a circular reveal overlay.
 */
package cicero.minhasfinancas.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.Calculator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CalculatorView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    @ViewById
    ViewGroup resultContainer;
    @ViewById
    TextView resultText;
    @ViewById
    View resultClearer;

    @ViewById
    Button equalsButton;
    @ViewById
    ImageButtonIon equalsButton2;

    /**
     * Null once any key other than a digit has been pressed, or once a digit has consumed the
     * preset; otherwise it holds the preset value. It is kept across instance state, so a
     * recreated view still treats the value as preset.
     */
    @InstanceState
    Double savedValue = null;

    private CalculatorListener listener;
    private Calculator calculator;
    /**
     * Value passed at construction; initViews copies it into savedValue only when no value was
     * already there.
     */
    private double initialValue;

    /**
     * Only stores the initial value; nothing is inflated or bound here. The CalculatorView_
     * subclass inflates the layout, binds the fields and then calls initViews, so instances are
     * built through CalculatorView_.build.
     */
    public CalculatorView(@NonNull Context context, double initialValue) {
        super(context);
        this.initialValue = initialValue;
    }

    /**
     * Sets the given view to GONE when its slide-out animation ends, so the hidden equals button
     * stops taking layout space and receiving clicks.
     */
    private Animation.AnimationListener createHideListener(final View v) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * On Lollipop and later, grows resultClearer as a circle from its bottom-right corner and
     * clears the calculator only when the reveal finishes; older versions clear at once with no
     * animation.
     */
    private void clearWithReveal() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Skips the request while a reveal or its fade-out is still running, since the overlay
            // becomes INVISIBLE again only after the fade ends; repeated long presses therefore do
            // not stack animations.
            if (resultClearer.getVisibility() != View.VISIBLE) {
                int x1 = resultClearer.getRight();
                int y1 = resultClearer.getBottom();

                // Twice the larger side makes sure the circle covers the whole overlay from a
                // corner; for example, a 300x100 overlay gives a radius of 600, above its diagonal
                // of about 316.
                float finalRadius = Math.max(resultClearer.getWidth(), resultClearer.getHeight()) * 2;

                Animator animator = ViewAnimationUtils.createCircularReveal(resultClearer, x1, y1, 0, finalRadius);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        resultClearer.setVisibility(VISIBLE);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The value is cleared only after the overlay fully covers the result, so
                        // the change to the display happens behind it.
                        calculator.clear();
                        updateResult();
                        resultClearer.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                resultClearer.setVisibility(INVISIBLE);
                                // Alpha is restored after hiding so that the next reveal starts
                                // fully opaque.
                                resultClearer.setAlpha(1f);
                            }
                        }).start();
                    }
                });

                animator.setDuration(600);
                animator.start();
            }
        } else {
            calculator.clear();
            updateResult();
        }
    }

    /**
     * Copies the result container's size into the overlay's layout params so the reveal covers
     * exactly that area. Sizes are only known after layout, which is why initViews calls this from
     * a global layout listener.
     */
    private void matchClearerSize() {
        ViewGroup.LayoutParams params = resultClearer.getLayoutParams();
        params.width = resultContainer.getWidth();
        params.height = resultContainer.getHeight();
    }

    /**
     * Swaps the two equals buttons. true slides equalsButton in from the left and equalsButton2
     * out to the right, and false does the reverse. Each branch returns early when its target is
     * already VISIBLE, so a repeated call does nothing.
     */
    private void switchPanel(boolean showEquals) {
        if (showEquals) {
            if (equalsButton.getVisibility() == VISIBLE) return;

            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_center);
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_to_right);

            equalsButton.startAnimation(in);
            equalsButton.setVisibility(VISIBLE);

            out.setAnimationListener(createHideListener(equalsButton2));
            equalsButton2.startAnimation(out);
        } else {
            if (equalsButton2.getVisibility() == VISIBLE) return;

            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_center);
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_center_to_left);

            equalsButton2.setVisibility(VISIBLE);
            equalsButton2.startAnimation(in);

            out.setAnimationListener(createHideListener(equalsButton));
            equalsButton.startAnimation(out);
        }
    }

    /**
     * Runs once the view fields are bound. Every key shares this view as its click listener and is
     * dispatched by id in onClick; delete also gets the long-click listener.
     */
    @AfterViews
    void initViews() {
        Button deleteB = (Button) findViewById(R.id.delete_B);
        Button divideB = (Button) findViewById(R.id.divide_B);
        Button multiplyB = (Button) findViewById(R.id.multiply_B);
        Button minusB = (Button) findViewById(R.id.minus_B);
        Button plusB = (Button) findViewById(R.id.plus_B);
        Button dotB = (Button) findViewById(R.id.dot_B);

        Button number0B = (Button) findViewById(R.id.number0_B);
        Button number1B = (Button) findViewById(R.id.number1_B);
        Button number2B = (Button) findViewById(R.id.number2_B);
        Button number3B = (Button) findViewById(R.id.number3_B);
        Button number4B = (Button) findViewById(R.id.number4_B);
        Button number5B = (Button) findViewById(R.id.number5_B);
        Button number6B = (Button) findViewById(R.id.number6_B);
        Button number7B = (Button) findViewById(R.id.number7_B);
        Button number8B = (Button) findViewById(R.id.number8_B);
        Button number9B = (Button) findViewById(R.id.number9_B);

        deleteB.setOnLongClickListener(this);

        deleteB.setOnClickListener(this);
        divideB.setOnClickListener(this);
        multiplyB.setOnClickListener(this);
        minusB.setOnClickListener(this);
        plusB.setOnClickListener(this);
        dotB.setOnClickListener(this);
        equalsButton.setOnClickListener(this);
        equalsButton2.setOnClickListener(this);

        number0B.setOnClickListener(this);
        number1B.setOnClickListener(this);
        number2B.setOnClickListener(this);
        number3B.setOnClickListener(this);
        number4B.setOnClickListener(this);
        number5B.setOnClickListener(this);
        number6B.setOnClickListener(this);
        number7B.setOnClickListener(this);
        number8B.setOnClickListener(this);
        number9B.setOnClickListener(this);

        calculator = new Calculator(getContext());
        if (savedValue == null)
            savedValue = initialValue;

        // A preset of exactly 0 is not pushed into the calculator, which keeps its own starting
        // state. savedValue still becomes a non-null 0, so the first digit still clears before
        // appending.
        if (savedValue != 0)
            calculator.setValue(savedValue);
        // Hiding equalsButton first stops the early-return guard in switchPanel(true) from
        // skipping the swap when the calculator starts with a pending operation.
        equalsButton.setVisibility(GONE);
        switchPanel(calculator.hasPendingOperation());

        updateResult();

        // Removes itself on the first layout pass, so the overlay is sized once;
        // removeGlobalOnLayoutListener is the same call under its name before Jelly Bean.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                matchClearerSize();
            }
        });
    }

    public CalculatorListener getListener() {
        return listener;
    }

    public void setListener(CalculatorListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the calculator's current display text into resultText; each key handler calls it
     * after changing the calculator.
     */
    public void updateResult() {
        this.resultText.setText(calculator.getDisplayText());
    }

    @Override
    public void onClick(View v) {
        // This check runs before the key is applied, so it reacts to the pending state left by an
        // earlier key. If + leaves an operation pending, typing 5, +, 3 switches to equalsButton
        // when 3 is pressed, not when + is.
        if (v.getId() != R.id.equals_B && v.getId() != R.id.equals_B_2)
            if (calculator.hasPendingOperation())
                switchPanel(true);

        switch (v.getId()) {
            // Delete can remove the pending operator itself, so the panel is recomputed from the
            // calculator afterwards instead of relying on the check above.
            case R.id.delete_B:
                savedValue = null;
                calculator.delete();
                updateResult();
                switchPanel(calculator.hasPendingOperation());
                break;
            case R.id.divide_B:
                // Operators and dot only drop the preset flag, so the preset value stays as the
                // left operand instead of being discarded.
                savedValue = null;
                calculator.divide();
                updateResult();
                break;
            case R.id.multiply_B:
                savedValue = null;
                calculator.multiply();
                updateResult();
                break;
            case R.id.minus_B:
                savedValue = null;
                calculator.minus();
                updateResult();
                break;
            case R.id.plus_B:
                savedValue = null;
                calculator.plus();
                updateResult();
                break;
            // Equals works in two steps. With an operation pending, it computes and swaps back to
            // equalsButton2; pressed again with nothing pending, it reports the result to the
            // listener, if one is set, both rounded to long and as a double.
            case R.id.equals_B_2:
            case R.id.equals_B:
                savedValue = null;
                if (calculator.hasPendingOperation()) {
                    calculator.calculate();
                    updateResult();
                    switchPanel(false);
                } else if (listener != null)
                    listener.onResult(calculator.getResultAsLong(), calculator.getResult());
                break;
            case R.id.dot_B:
                savedValue = null;
                calculator.dot();
                updateResult();
                break;
            // Each digit case first discards a preset value by clearing the calculator, so a
            // preset 12.5 followed by 3 starts a new number from 3 rather than extending 12.5.
            // After that savedValue is null and digits append normally.
            case R.id.number0_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(0);
                updateResult();
                break;
            case R.id.number1_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(1);
                updateResult();
                break;
            case R.id.number2_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(2);
                updateResult();
                break;
            case R.id.number3_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(3);
                updateResult();
                break;
            case R.id.number4_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(4);
                updateResult();
                break;
            case R.id.number5_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(5);
                updateResult();
                break;
            case R.id.number6_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(6);
                updateResult();
                break;
            case R.id.number7_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(7);
                updateResult();
                break;
            case R.id.number8_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(8);
                updateResult();
                break;
            case R.id.number9_B:
                if (savedValue != null) {
                    savedValue = null;
                    calculator.clear();
                }
                calculator.appendDigit(9);
                updateResult();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.delete_B) {
            clearWithReveal();
            return true;
        }

        return false;
    }

    /**
     * Receives the final result when equals is pressed with no pending operation.
     */
    public interface CalculatorListener {
        void onResult(long roundedValue, double value);
    }

}
