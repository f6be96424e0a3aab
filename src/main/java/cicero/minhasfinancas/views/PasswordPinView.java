/*
 * Four-slot PIN entry. pin holds the digits typed so far, and each change updates the
 * PasswordItemView at the matching position. When the fourth digit arrives, onPinCompleted is
 * reported after a short delay. setPinState applies a state to every slot: save-pin runs a
 * staggered shake across the slots and then reports onPinChanged, error shakes the whole row and
 * then resets it, and reset clears pin. Both callbacks go to an optional OnPinCallback and are
 * skipped when none is set.
 */
package cicero.minhasfinancas.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_password_pin)
public class PasswordPinView extends LinearLayout {
    @ViewById
    PasswordItemView firstItem, secondItem, thirdItem, fourthItem;

    /**
     * Holds between zero and four characters, because addDigit ignores input once four are held.
     */
    private String pin = "";
    private OnPinCallback onPinCallback;

    public PasswordPinView(Context context) {
        super(context);
    }

    public PasswordPinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordPinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyPinCompleted() {
        if (getOnPinCallback() != null)
            getOnPinCallback().onPinCompleted(pin);
    }

    private void notifyPinChanged() {
        if (getOnPinCallback() != null)
            getOnPinCallback().onPinChanged(pin);
    }

    public OnPinCallback getOnPinCallback() {
        return onPinCallback;
    }

    public void setOnPinCallback(OnPinCallback onPinCallback) {
        this.onPinCallback = onPinCallback;
    }

    public String getPin() {
        return pin;
    }

    /**
     * After trimming, the new length is the index of the slot to clear. For example, "123" becomes
     * "12", length 2, so the third slot resets. An empty pin is left alone, and no callback fires.
     */
    public void removeLastDigit() {
        if (pin.length() == 0)
            return;
        pin = pin.substring(0, pin.length() - 1);
        switch (pin.length()) {
            case 0:
                firstItem.setState(PasswordItemView.STATE_RESET);
                break;
            case 1:
                secondItem.setState(PasswordItemView.STATE_RESET);
                break;
            case 2:
                thirdItem.setState(PasswordItemView.STATE_RESET);
                break;
            case 3:
                fourthItem.setState(PasswordItemView.STATE_RESET);
                break;
        }
    }

    /**
     * The current length selects the slot to fill. With "12" held, the third slot completes and n
     * is appended. At length 4 no case matches, so extra digits are dropped.
     */
    public void addDigit(String n) {
        switch (pin.length()) {
            case 0:
                firstItem.setState(PasswordItemView.STATE_COMPLETED);
                pin += n;
                break;
            case 1:
                secondItem.setState(PasswordItemView.STATE_COMPLETED);
                pin += n;
                break;
            case 2:
                thirdItem.setState(PasswordItemView.STATE_COMPLETED);
                pin += n;
                break;
            case 3:
                fourthItem.setState(PasswordItemView.STATE_COMPLETED);
                pin += n;
                // The 200 ms delay equals the slot's dot scale-in time, so the callback comes
                // after the fourth dot has grown.
                postDelayed(() -> notifyPinCompleted(), 200);
                break;
        }
    }

    /**
     * Third link of the save-pin chain: shake this slot, then start the fourth 25 ms later.
     */
    private void animateThirdItem(@PasswordItemView.State int state) {
        thirdItem.shake(500, 0, state);
        postDelayed(() -> animateFourthItem(state), 25);
    }

    /**
     * Second link of the chain started by setPinState. Each slot starts 25 ms after the previous
     * one, giving a ripple across the row.
     */
    private void animateSecondItem(@PasswordItemView.State int state) {
        secondItem.shake(500, 0, state);
        postDelayed(() -> animateThirdItem(state), 25);
    }

    /**
     * Last link. onPinChanged fires 500 ms after the fourth shake starts, about 575 ms after the
     * first, once every 500 ms shake has ended.
     */
    private void animateFourthItem(@PasswordItemView.State int state) {
        fourthItem.shake(500, 0, state);
        postDelayed(() -> notifyPinChanged(), 500);
    }

    /**
     * Runs when the row's error shake ends. It resets the row, which clears pin and animates every
     * slot back to empty.
     */
    private void onShakeEnd(Animator animation) {
        setPinState(PasswordItemView.STATE_RESET);
    }

    /**
     * For save-pin, each slot gets its state from its own shake, hence the early return. For
     * error, all slots turn the error colour at once while the row shakes, and they are reset
     * afterwards. For reset, pin is cleared before the slots animate. Completed fills all four
     * slots without touching pin.
     */
    public void setPinState(@PasswordItemView.State int state) {
        if (state == PasswordItemView.STATE_SAVE_PIN) {
            firstItem.shake(500, 0, state);
            postDelayed(() -> animateSecondItem(state), 25);
            return;
        } else if (state == PasswordItemView.STATE_ERROR) {
            YoYo.with(Techniques.Shake).onEnd(this::onShakeEnd).playOn(this);
        } else if (state == PasswordItemView.STATE_RESET) {
            pin = "";
        }
        firstItem.setState(state);
        secondItem.setState(state);
        thirdItem.setState(state);
        fourthItem.setState(state);
    }

    /**
     * onPinCompleted receives the four-digit pin. onPinChanged is called only at the end of the
     * save-pin animation.
     */
    public interface OnPinCallback {
        void onPinChanged(String pin);

        void onPinCompleted(String pin);
    }
}
