package cicero.minhasfinancas.views.numberpicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Monta e mostra o {@link NumberPickerDialogFragment}.
 */
public class NumberPickerBuilder {

    private static final String TAG = "number_dialog";

    private FragmentManager manager;
    private Integer styleResId;
    private Fragment targetFragment;
    private Integer minNumber;
    private Integer maxNumber;
    private int plusMinusVisibility = android.view.View.VISIBLE;
    private int decimalVisibility = android.view.View.VISIBLE;
    private String labelText = "";
    private final int reference = -1;
    private final List<NumberPickerDialogFragment.NumberPickerDialogHandler> handlers = new ArrayList<>();
    private NumberPickerDialogFragment dialog;

    public NumberPickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public NumberPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public NumberPickerBuilder setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        return this;
    }

    public NumberPickerBuilder setMinNumber(int minNumber) {
        this.minNumber = minNumber;
        return this;
    }

    public NumberPickerBuilder setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        return this;
    }

    public NumberPickerBuilder setPlusMinusVisibility(int plusMinusVisibility) {
        this.plusMinusVisibility = plusMinusVisibility;
        return this;
    }

    public NumberPickerBuilder setDecimalVisibility(int decimalVisibility) {
        this.decimalVisibility = decimalVisibility;
        return this;
    }

    public NumberPickerBuilder setLabelText(String labelText) {
        this.labelText = labelText;
        return this;
    }

    public NumberPickerBuilder addNumberPickerDialogHandler(NumberPickerDialogFragment.NumberPickerDialogHandler handler) {
        this.handlers.add(handler);
        return this;
    }

    /**
     * Mostra o diálogo, trocando um anterior que ainda esteja aberto
     */
    public void show() {
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev).commit();
            ft = manager.beginTransaction();
        }
        ft.addToBackStack(null);

        dialog = NumberPickerDialogFragment.newInstance(reference, styleResId != null ? styleResId : 0,
                minNumber, maxNumber, plusMinusVisibility, decimalVisibility, labelText);
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, 0);
        }
        dialog.setNumberPickerDialogHandlers(handlers);
        dialog.show(ft, TAG);
    }

    public void dismiss() {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
