/*
 * Shows a checkable list of categories and reports which ones the user kept. newInstance stores
 * the categories and a parallel list of check flags in the arguments. onCreate reads them back,
 * builds the list and checks each row from the flags, or checks every row when no flags were
 * passed. isPositiveBlocked copies the current check state and the adapter's items into the result
 * bundle before deferring to the base class, so it depends on onCreate having set listView and
 * adapter first.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.categorias.CategoriaSelectAdapter;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.util.ResultReceiverIon;

import java.util.ArrayList;

public class DialogSelecionarCategorias<C extends CategoriaBase> extends DialogFragmentBase {
    private ListView listView;
    private CategoriaSelectAdapter<C> adapter;

    public static <C extends CategoriaBase> DialogSelecionarCategorias<C> newInstance(ArrayList<C> categorias, ArrayList<Boolean> catDataConsider, ResultReceiverIon callback) {
        Bundle args = DialogFragmentBase.createArguments("", "", "", "", callback);

        args.putSerializable("cat", categorias);
        args.putSerializable("consider", catDataConsider);

        DialogSelecionarCategorias<C> dialog = new DialogSelecionarCategorias<>();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public boolean isPositiveBlocked() {
        // Builds one flag per list position, in row order, so index i lines up with item i.
        // SparseBooleanArray.get returns false for positions it does not hold. When
        // getCheckedItemPositions returns null, the flag list stays empty.
        ArrayList<Boolean> consider = new ArrayList<>();
        int count = listView.getCount();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if(checked != null) {
            for(int i = 0; i < count; i++) {
                consider.add(checked.get(i));
            }
        }

        // An existing result bundle is reused, so other keys already placed in it survive and only
        // "consider" and "cat" are overwritten.
        Bundle data = getArguments().getBundle("result_receiver_data_key");
        if(data == null)
            data = new Bundle();

        data.putSerializable("consider", consider);
        // The adapter's items are put into a new ArrayList before they are stored in the bundle.
        data.putSerializable("cat", new java.util.ArrayList<>(adapter.getItems()));
        getArguments().putBundle("result_receiver_data_key", data);

        // The result data is written on every call, whatever the base class then decides about
        // blocking.
        return super.isPositiveBlocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        attachViewBuilder = new AttachViewDialogBuilder(getActivity(), R.layout.dialog_categorias_selectionar,
                getString(R.string.categorias_do_grafico), getString(R.string.selecionar_categorias_grafico),
                getString(R.string.aplicar), getString(R.string.btn_cancel),
                false);

        // An unchecked cast, which assumes newInstance stored an ArrayList of the same element
        // type under "cat".
        ArrayList<C> categorias = (ArrayList<C>)args.get("cat");
        adapter = new CategoriaSelectAdapter<>(getActivity(), categorias);

        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(adapter);

        ArrayList<Boolean> consider = (ArrayList<Boolean>)args.get("consider");
        // The flag list must hold at least as many non-null entries as the adapter has rows. For
        // example, 3 categories with flags [true, false, true] leave only the second row
        // unchecked.
        if(consider != null) {
            for(int i = 0; i < adapter.getCount(); i++) {
                listView.setItemChecked(i, consider.get(i));
            }
        } else {
            for(int i = 0; i < adapter.getCount(); i++) {
                listView.setItemChecked(i, true);
            }
        }
    }
}
