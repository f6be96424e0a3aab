/*
 * AppCompat check box with the app's font handling, plus a way to change the checked state without
 * notifying the listener. It remembers the last listener passed to setOnCheckedChangeListener; a
 * silent change detaches it on the parent class, sets the state and reattaches the remembered one.
 * Because the one-argument setChecked always notifies, only setChecked(checked, false) is silent.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MfCheckBox extends AppCompatCheckBox {

    /**
     * Holds the current listener; a silent change restores this one.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public MfCheckBox(Context context) {
        super(context);
        applyFontAttributes(null);
    }

    public MfCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public MfCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfCheckBox, 0, 0);
            if (typedArray != null) {
                try {
                    // The default 3 means a check box without the font attribute keeps its theme
                    // typeface; 0, 1 and values of 2 or above pick regular, medium and bold.
                    int font = typedArray.getInt(0, 3);
                    Typeface typeface = null;
                    try {
                        if (font >= 0) {
                            switch (font) {
                                case 0:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                                    break;
                                case 1:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                                    break;
                                case 3:
                                    break;
                                default:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                                    break;
                            }
                        }
                        if (typeface != null) {
                            setTypeface(typeface);
                        }
                    } catch (Exception e) {
                        // Font errors are reported and ignored, so a font failure does not stop
                        // construction.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } finally {
                    typedArray.recycle();
                }
            }
        }
    }

    /**
     * Detaches or reattaches the listener. Goes to the super setter so the remembered listener
     * is kept.
     */
    private void setCheckListenerActive(boolean active) {
        super.setOnCheckedChangeListener(active ? checkedChangeListener : null);
    }

    /**
     * Plain setChecked calls always notify the listener, exactly like the parent class.
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The current listener is remembered so it can be restored after a silent change
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notifyListeners false the listener is absent only while super.setChecked runs; e.g.
     * setChecked(true, false) on an unchecked box checks it, fires nothing, and the same listener
     * is active again afterwards. Passing true behaves the same as setChecked(checked).
     */
    public void setChecked(boolean checked, boolean notifyListeners) {
        if (!notifyListeners)
            setCheckListenerActive(false);
        // Setting the state the box already has fires no callback in either mode.
        super.setChecked(checked);
        if (!notifyListeners)
            setCheckListenerActive(true);
    }
}
