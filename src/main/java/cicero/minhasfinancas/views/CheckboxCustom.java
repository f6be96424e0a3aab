/*
 * Image button with three check states, each drawn with its own icon. A click listener installed
 * on the base class makes a checked box unchecked and any other state checked. It then tells the
 * state listener, and after that the caller's click listener, which setOnClickListener only
 * stores. The initial state comes from the first styleable attribute, and the state is kept across
 * recreation through SavedState.
 */
package cicero.minhasfinancas.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CheckboxCustom extends AppCompatImageButton {
    /**
     * Source retention means only lint checks that an int passed as CheckState is one of these
     * three; at run time any int is accepted.
     */
    @IntDef({STATE_CHECKED, STATE_UNCHECKED, STATE_INDETERMINATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckState{}
    public static final int STATE_CHECKED = 0;
    public static final int STATE_UNCHECKED = 1;
    public static final int STATE_INDETERMINATE = 2;

    /**
     * Starts at 0, which equals STATE_CHECKED. When the view is built without attributes, no icon
     * is set until setCurrentState is called.
     */
    private int currentState;
    private OnCheckedChangeStateListener checkedChangeListener;
    private OnClickListener clickListener;

    public CheckboxCustom(Context context) {
        super(context);
        init(null);
    }

    public CheckboxCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckboxCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // Square size from the dimension resource, truncated to whole pixels.
        int size = (int)getResources().getDimension(R.dimen.check_box_custom);
        setLayoutParams(new ActionBar.LayoutParams(size, size));
        setScaleType(ScaleType.CENTER);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INDETERMINATE counts as not checked, so a click from it goes to checked.
                setCurrentState(isChecked() ? STATE_UNCHECKED : STATE_CHECKED);
                // The state listener gets the new state before the caller's click listener runs.
                if(checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(v, getCurrentState());
                }
                if(clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        ViewCompat.setBackground(this, UIUtils.resolveAttribute(getContext(), R.attr.selectableItemBackground));

        // Without XML attributes, the state keeps its field default and no icon is applied.
        if(attrs == null) {
            return;
        }

        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CheckboxCustom, 0, 0);

        if (styledAttrs != null) {
            try {
                // Reads the styleable's first attribute, defaulting to unchecked, and draws the
                // matching icon.
                this.currentState = styledAttrs.getInt(0, STATE_UNCHECKED);
                applyCurrentState();
            } finally {
                // Recycled in finally so the TypedArray is returned even if applying the state
                // throws.
                styledAttrs.recycle();
            }
        }
    }

    public boolean isUnchecked() {
        return this.currentState == STATE_UNCHECKED;
    }

    public void applyCurrentState() {
        setCurrentState(this.currentState);
    }

    @CheckState
    public int getCurrentState() {
        return currentState;
    }

    public boolean isChecked() {
        return this.currentState == STATE_CHECKED;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built by onSaveInstanceState below.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setCurrentState so the icon is redrawn as well; no listener is notified.
        setCurrentState(ss.currentState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.currentState = this.currentState;
        return ss;
    }

    /**
     * A value outside the three constants is stored but leaves the current icon in place.
     * Listeners are not called from here; only clicks notify them.
     */
    public void setCurrentState(@CheckState int currentState) {
        this.currentState = currentState;

        switch (currentState) {
            case STATE_CHECKED:
                setImageResource(R.drawable.round_check_box_white_24);
                break;
            case STATE_UNCHECKED:
                setImageResource(R.drawable.round_check_box_outline_blank_white_24);
                break;
            case STATE_INDETERMINATE:
                setImageResource(R.drawable.round_indeterminate_check_box_white_24);
                break;
            default:
                break;
        }
    }

    public void setOnCheckedChangeStateListener(OnCheckedChangeStateListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class SavedState extends BaseSavedState {
        @CheckState int currentState;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the parent's data; the Parcel constructor reads back in the same
            // order, parent first and then this int.
            out.writeInt(currentState);
        }

        //required field that makes Parcelables from a Parcel
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentState = in.readInt();
        }
    }

    public interface OnCheckedChangeStateListener {
        void onCheckedChanged(View view, @CheckState int currentState);
    }
}
