/*
 * Shows the account categories in a loader-backed list, with edit and delete actions on each row
 * and a menu entry to create a category. The base pager fragment supplies the date range and
 * refresh(). getFilter turns the selected range into a FiltroConta, and createAdapter makes this
 * fragment the row listener. When showTotal is on, onDataLoaded puts the adapter's formatted total
 * in the action bar. Create and edit both use DialogNovaCategoriaConta under the tag
 * "categoria_conta", which loadSpecificViews also uses to reattach a surviving dialog to
 * resultReceiver. Deletion asks for confirmation, runs on the calling thread through
 * CategoriasConta, and then reloads the list.
 */
package cicero.minhasfinancas.fragment.menu.categoria;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.categorias.CategoriaContaAdapter;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dialog.categoria.DialogNovaCategoriaConta;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.row.CategoriaContaRowView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Account category list; with exibirTotais each category shows the balance of its accounts in
 * the selected month and the action bar shows their sum.
 */
@EFragment(R.layout.fragment_categorias_conta)
public class CategoriasContaFragment extends CategoriasBasePagerFragment<CategoriaConta, FiltroConta, CategoriaContaAdapter>
        implements CategoriaContaRowView.OnCategoriaContaListener {

    /**
     * Bound to the argument key "exibirTotais", not to the field name, so callers must use that
     * key. It is also passed to the adapter and controls the action bar title in onDataLoaded.
     */
    @FragmentArg("exibirTotais")
    boolean showTotal;

    private DialogNovaCategoriaConta novaCategoriaDialog;

    @NonNull
    @Override
    public FiltroConta getFilter() {
        FiltroConta filtro = new FiltroConta();
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        // every category, also those whose accounts sum to zero
        filtro.setShowZero(true);
        return filtro;
    }

    @Override
    protected CategoriaContaAdapter createAdapter() {
        // This fragment receives the row callbacks (onEdit, onDelete), and showTotal tells the
        // adapter whether totals are wanted.
        return new CategoriaContaAdapter(getActivity(), LoaderManager.getInstance(this), 3, this, showTotal);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        if (showTotal) {
            // A null adapter or a total of exactly zero clears the title instead of showing an
            // amount. For example, a total of 150.0 shows as formatted currency, while 0 gives "".
            if (getAdapter() != null && getAdapter().getTotal() != 0) {
                this.setActionBarTitle(NumberUtil.formatCurrency(getAdapter().getTotal()));
            } else {
                this.setActionBarTitle("");
            }
        }
    }

    @Override
    protected void loadSpecificViews() {
        setHasOptionsMenu(true);

        // Uses the same tag as onEdit and onOptionsItemSelected, so a dialog kept across
        // recreation delivers its result to resultReceiver again.
        novaCategoriaDialog = restoreDialog("categoria_conta", resultReceiver);

        // The first load starts here, once the views and the adapter exist.
        getAdapter().startLoading();
    }

    @Override
    public void onEdit(CategoriaContaRowView rowView, CategoriaConta contaCategoria, int position) {
        // Editing passes the chosen category to the dialog. Creating, in onOptionsItemSelected,
        // passes null instead.
        novaCategoriaDialog = DialogNovaCategoriaConta.newInstance(ProfileManager.getInstance().getProfileId(), contaCategoria, resultReceiver);
        novaCategoriaDialog.show(getFragmentManager(), "categoria_conta");
    }

    @Override
    public void onDelete(CategoriaContaRowView rowView, final CategoriaConta contaCategoria, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.excluir_categoria);
        dialog.setMessage(R.string.consequencia_exclusao_categoria);

        // Only the captured category is used. The dialog and button arguments are passed along but
        // not read.
        dialog.setPositiveButton(R.string.excluir, (dialog1, which) -> excluirCategoria(contaCategoria, dialog1, which));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_categorias, menu);

        // Account categories have no archive and no ordering.
        menu.findItem(R.id.action_arquivadas).setVisible(false);
        menu.findItem(R.id.action_sort).setVisible(false);

        // Items are hidden before the superclass handles the menu, so its handling sees the final
        // visibility.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_nova_categoria) {
            novaCategoriaDialog = DialogNovaCategoriaConta.newInstance(ProfileManager.getInstance().getProfileId(), null, resultReceiver);
            novaCategoriaDialog.show(getFragmentManager(), "categoria_conta");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes through a fresh CategoriasConta using the current profile id, and records any
     * exception in Crashlytics.
     */
    private void excluirCategoria(CategoriaConta contaCategoria, DialogInterface dialog, int which) {
        CategoriasConta dal = new CategoriasConta();

        try {
            dal.deleteCategoria(ProfileManager.getInstance().getProfileId(), contaCategoria.getId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Dispose sits in finally, so the data access object is released even when the delete
            // throws.
            dal.dispose();
        }

        // The list reloads whether or not the delete succeeded.
        refresh();
    }
}
