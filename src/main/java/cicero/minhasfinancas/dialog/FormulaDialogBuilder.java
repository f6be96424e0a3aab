/*
 * Builds and shows an alert dialog that lists one tappable view per Formula.Item value inside a
 * flexbox, and forwards the tapped item to a listener. The constructor fills the layout, create
 * returns a new builder, setOnFormulaItemSelectedListener stores the callback, and build shows the
 * dialog.
 */
package cicero.minhasfinancas.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Formula;
import cicero.minhasfinancas.views.ItemFormulaView;
import cicero.minhasfinancas.views.ItemFormulaView_;

import com.google.android.flexbox.FlexboxLayout;

public class FormulaDialogBuilder {

    private AlertDialog.Builder dialogBuilder;
    private FormulaDialogBuilder.OnFormulaItemSelectedListener listener;

    protected FormulaDialogBuilder(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_formula_item, null);

        ViewGroup flexLayout = (FlexboxLayout) view.findViewById(R.id.variaveisFlexbox);

        // One view per enum constant, in declaration order. Each view is bound with its item's own
        // color, and its click lambda captures that item.
        for (Formula.Item item : Formula.Item.values()) {
            ItemFormulaView v = ItemFormulaView_.build(context);
            v.bind(0, item.getColor(), item, null);
            v.setOnClickListener((View vi) -> notifyItemSelected(item, vi));

            flexLayout.addView(v);
        }

        dialogBuilder.setView(view);
        dialogBuilder.setTitle(R.string.add_item);
    }

    /**
     * Reads the listener field at tap time, so setOnFormulaItemSelectedListener has to be called
     * before any item is tapped. The view argument is not used.
     */
    private void notifyItemSelected(Formula.Item item, View view) {
        listener.onItemSelected(item);
    }

    public static FormulaDialogBuilder create(Context context) {
        return new FormulaDialogBuilder(context);
    }

    /**
     * AlertDialog.Builder.show() both creates and displays the dialog, so callers receive a dialog
     * that is already visible.
     */
    public AlertDialog build() {
        return dialogBuilder.show();
    }

    public FormulaDialogBuilder setOnFormulaItemSelectedListener(FormulaDialogBuilder.OnFormulaItemSelectedListener listener) {
        this.listener = listener;

        return this;
    }

    public interface OnFormulaItemSelectedListener {
        void onItemSelected(Formula.Item item);
    }

}
