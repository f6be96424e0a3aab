/*
 * Spinner that lets the user pick several items. It shows a single row whose text lists the chosen
 * items, one per line. The items list and the parallel selectedFlags array are replaced together
 * by setItems and always have the same length. A tap opens a multi-choice dialog whose checks
 * start from selectedFlags. Each check updates a flag and redraws the row. Dismissing the dialog
 * reports the selected items to the listener. The spinner's adapter is internal and holds exactly
 * one entry, so changing it from outside is refused.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import cicero.minhasfinancas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectSpinner<T> extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * This is a private copy of the list given to setItems. It stays null until setItems runs.
     */
    private List<T> items = null;
    /**
     * selectedFlags[i] is true when items.get(i) is selected.
     */
    private boolean[] selectedFlags = null;
    private ArrayAdapter<String> adapter;
    private OnItemsSelectedChanged onItemsSelectedChanged;

    public MultiSelectSpinner(Context context) {
        super(context);
        initAdapter();
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    /**
     * Gera o conteudo de texto exibido no spinner
     */
    private String buildSelectionText() {
        // Example: items A, B and C with flags true, false and true produce "A\nC". With nothing
        // selected, the selecionar string is shown instead.
        final StringBuilder result = new StringBuilder();
        // A newline goes before every item after the first.
        boolean anyItemWritten = false;
        for (int i = 0; i < items.size(); ++i) {
            if (selectedFlags[i]) {
                if (anyItemWritten) {
                    result.append("\n");
                }
                result.append(items.get(i).toString());
                anyItemWritten = true;
            }
        }
        // pretty print selection.
        if (result.length() == 0) {
            result.append(getContext().getString(R.string.selecionar));
        }
        return result.toString();
    }

    /**
     * Inicializa o adaptador que sera utilizado internamente
     */
    private void initAdapter() {
        adapter = new ArrayAdapter<>(getContext(), R.layout.row_simple);
        // super.setAdapter is called because this class's own setAdapter override throws.
        super.setAdapter(adapter);
    }

    /**
     * Executado quando a dialog de selecao de itens e finalizada
     */
    private void onDialogDismissed(DialogInterface dialog) {
        if (getOnItemsSelectedChanged() != null) {
            // The listener gets a fresh list built from the flags at the moment the dialog closes,
            // whether the user confirmed or cancelled.
            getOnItemsSelectedChanged().onItemsSelected(this, getSelectedItems());
        }
    }

    /**
     * Atualiza o conteudo do spinner
     */
    private void updateDisplay() {
        // The adapter always holds exactly one entry, and selecting position 0 makes the spinner
        // show it.
        adapter.clear();
        adapter.add(buildSelectionText());
        setSelection(0);
    }

    public OnItemsSelectedChanged getOnItemsSelectedChanged() {
        return onItemsSelectedChanged;
    }

    public ArrayList<Integer> getSelectedIndicies() {
        ArrayList<Integer> selected = new ArrayList<>();
        // An empty list is returned before setItems has been called, so callers never receive
        // null.
        if (items == null)
            return selected;

        for (int i = 0; i < items.size(); ++i) {
            if (selectedFlags[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    /**
     * Retorna a lista de itens selecionados dentro do spinner
     *
     * @return lista de itens selecionados do {@link #items}
     */
    public ArrayList<T> getSelectedItems() {
        final ArrayList<T> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            if (selectedFlags[i]) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the clicked row index in the dialog. The row text is rebuilt the same way
        // updateDisplay does it, so the spinner updates while the dialog is still open.
        if (selectedFlags != null && which < selectedFlags.length) {
            selectedFlags[which] = isChecked;
            adapter.clear();
            adapter.add(buildSelectionText());
            setSelection(0);
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        // Returning false without items means no dialog opens and the click is not treated as
        // handled.
        if (items == null || items.isEmpty())
            return false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Dialog rows use each item's toString, in the same order as items, so row index and flag
        // index match.
        String[] itensExibicao = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itensExibicao[i] = items.get(i).toString();
        }
        // Passing selectedFlags makes the dialog open with the current selection checked. onClick
        // keeps the flags in step as rows change.
        builder.setMultiChoiceItems(itensExibicao, selectedFlags, this);
        builder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        builder.show();
        return true;
    }

    /**
     * Seta todos os itens disponiveis para exibicao no spinner
     */
    public void setItems(List<T> someObjects) {
        // The list is copied, so later changes to the caller's list do not change the spinner. Any
        // earlier selection is dropped.
        items = new ArrayList<>(someObjects);
        selectedFlags = new boolean[someObjects.size()];
        // nothing selected by default
        Arrays.fill(selectedFlags, false);
        updateDisplay();
    }

    /**
     * Marca os itens passados como selecionados
     */
    public void setItemsSelected(List<T> somePositions) {
        // Items are matched with equals, and every equal entry in items is marked. Values not
        // found are ignored. Existing selections are kept, so this adds to the selection rather
        // than replacing it.
        for (T item : somePositions) {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).equals(item)) {
                    selectedFlags[i] = true;
                }
            }
        }
        updateDisplay();
    }

    public void setOnItemsSelectedChanged(OnItemsSelectedChanged onItemsSelectedChanged) {
        this.onItemsSelectedChanged = onItemsSelectedChanged;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // This always throws, because the single-row display depends on the adapter created in
        // initAdapter.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * onItemsSelected is called from onDialogDismissed with this spinner and the current
     * selection.
     */
    public interface OnItemsSelectedChanged<T> {
        void onItemsSelected(MultiSelectSpinner<T> multiSelectSpinner, List<T> selectedItems);
    }
}
