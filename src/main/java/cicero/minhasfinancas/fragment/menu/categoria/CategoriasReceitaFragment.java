/*
 * Shows the income categories with create, edit, delete, archive, add-subcategory and
 * make-subcategory actions, plus an ordering choice in the options menu. getFilter shows either
 * archived or active categories according to apenasArquivadas, and adds the date range and totals
 * only when exibirTotais is set. onDataLoaded then shows the formatted total in the title. Each
 * dialog is shown under a fixed tag, and loadSpecificViews restores it by that same tag, so the
 * two must match. Every write uses a fresh CategoriasReceita that is disposed in finally and
 * records failures in Crashlytics, followed by refresh(). The ordering is kept in the
 * ORDEM_CATEGORIAS preference as "A" or "V".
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
import cicero.minhasfinancas.activity.receita.CategoriasReceitasActivity_;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaAdapter;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dialog.categoria.DialogNovaCategoriaReceita;
import cicero.minhasfinancas.dialog.categoria.DialogNovaSubcategoriaReceita;
import cicero.minhasfinancas.dialog.categoria.tornar_subcategoria.DialogTornarSubcategoriaReceita;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.row.CategoriaReceitaRowView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Income category list. apenasArquivadas switches between archived-only and active-only;
 * exibirTotais adds period totals to the filter and the action bar title.
 */
@EFragment(R.layout.fragment_categorias_receitas)
public class CategoriasReceitaFragment extends CategoriasBasePagerFragment<CategoriaReceita, FiltroReceita, CategoriaReceitaAdapter>
        implements CategoriaReceitaRowView.OnCategoriaReceitaListener {
    /**
     * When true, the list holds only archived categories, the title becomes "arquivadas", and the
     * archive, create and sort menu items are hidden.
     */
    @FragmentArg
    boolean apenasArquivadas;
    /**
     * Turns on the period range and totals in the filter, totals in the adapter, and the total in
     * the action bar title.
     */
    @FragmentArg
    boolean exibirTotais;

    private DialogTornarSubcategoriaReceita tornarSubcategoriaDialog;
    private DialogNovaCategoriaReceita novaCategoriaDialog;
    private DialogNovaSubcategoriaReceita novaSubcategoriaDialog;
    /**
     * Set only when the archived list is opened. onResume clears it and then refreshes, so the
     * reload happens once per return.
     */
    private boolean refreshOnResume;

    @NonNull
    @Override
    public FiltroReceita getFilter() {
        FiltroReceita filter = new FiltroReceita();
        // These two flags are always opposite, so a list never mixes archived and active
        // categories.
        filter.setArquivadas(apenasArquivadas);
        filter.setAtivas(!apenasArquivadas);

        // Without exibirTotais no date range is set, so the list does not depend on the selected
        // period.
        if (exibirTotais) {
            filter.setStartDate(this.getStartDate().toDate());
            filter.setEndDate(this.getEndDate().toDate());
            filter.setCalcularTotais(true);
        }

        return filter;
    }

    @Override
    protected CategoriaReceitaAdapter createAdapter() {
        // This fragment receives every row action: click, subcategories, delete, edit,
        // make-subcategory and archive.
        return new CategoriaReceitaAdapter(getActivity(), LoaderManager.getInstance(this), 2, this, exibirTotais);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        if (exibirTotais) {
            // A null adapter or a zero total clears the title. For example, 80.5 is shown as
            // formatted currency, while 0 gives "".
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

        // Reattaches dialogs that survived recreation, found by the tags used when they are shown.
        novaCategoriaDialog = restoreDialog("categoria_receita", resultReceiver);
        novaSubcategoriaDialog = restoreDialog("subcategoria_receita", resultReceiver);
        // This dialog is restored with a null receiver, matching onMakeSubcategory, which creates
        // it without one.
        tornarSubcategoriaDialog = restoreDialog("tornar_subcategoria", null);

        // The title is set only when an action bar exists.
        if (getSupportActionBar() != null && apenasArquivadas) {
            setActionBarTitleRes(R.string.arquivadas);
        }

        getAdapter().startLoading();
    }

    @Override
    public void onRowClick(CategoriaReceitaRowView rowView, CategoriaReceita categoriaReceita, int position) {
        CategoriasReceita dal = new CategoriasReceita();

        try {
            // Saves the category object the row passed in, then reloads the list. A failed update
            // is recorded and the list reloads anyway.
            dal.update(categoriaReceita);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dal.dispose();
        }

        refresh();
    }

    @Override
    public void onSubcategories(CategoriaReceitaRowView rowView, CategoriaReceita categoriaReceita, int position, boolean isLastLevel) {
        // Opens the subcategory dialog for this category under the tag "subcategoria_receita",
        // which is restored in loadSpecificViews.
        novaSubcategoriaDialog = DialogNovaSubcategoriaReceita.newInstance(categoriaReceita, null, resultReceiver);
        novaSubcategoriaDialog.show(getFragmentManager(), "subcategoria_receita");
    }

    @Override
    public void onDelete(CategoriaReceitaRowView rowView, final CategoriaReceita categoriaReceita, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.excluir_categoria);
        dialog.setMessage(R.string.consequencia_exclusao_categoria);

        dialog.setPositiveButton(R.string.excluir, (dialog1, which) -> excluirCategoria(categoriaReceita, dialog1, which));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onEdit(CategoriaReceitaRowView rowView, CategoriaReceita categoriaReceita, int position) {
        // Editing uses the category's own profile id, while creation in onOptionsItemSelected uses
        // the current profile's id.
        novaCategoriaDialog = DialogNovaCategoriaReceita.newInstance(categoriaReceita.getProfileId(), categoriaReceita, resultReceiver);
        novaCategoriaDialog.show(getFragmentManager(), "categoria_receita");
    }

    @Override
    public void onMakeSubcategory(CategoriaReceitaRowView rowView, CategoriaReceita categoriaReceita, int position) {
        tornarSubcategoriaDialog = DialogTornarSubcategoriaReceita.newInstance(categoriaReceita);
        tornarSubcategoriaDialog.show(getFragmentManager(), "tornar_subcategoria");
    }

    @Override
    public void onArchive(CategoriaReceitaRowView rowView, final CategoriaReceita categoriaReceita, int position) {
        // The lowercased word for "category" fills the placeholder in both the title and the
        // message.
        String nomeCategoria = getString(R.string.categoria).toLowerCase();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getString(R.string.arquivar_categoria_question, nomeCategoria));
        dialog.setMessage(getString(R.string.arquivar_categoria_info, nomeCategoria));

        dialog.setPositiveButton(R.string.arquivar, (dialog1, which) -> arquivarCategoria(categoriaReceita, dialog1, which));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_categorias, menu);

        // The archived view is read-only for these actions, so they are hidden there.
        menu.findItem(R.id.action_arquivadas).setVisible(!apenasArquivadas);
        menu.findItem(R.id.action_nova_categoria).setVisible(!apenasArquivadas);
        menu.findItem(R.id.action_sort).setVisible(!apenasArquivadas);

        // The preference defaults to "A", so alphabetical order is checked on first use. A stored
        // "V" checks the value order instead.
        menu.findItem(R.id.action_ordem_alfabetica).setChecked(Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A"));
        menu.findItem(R.id.action_ordem_valor).setChecked(Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_nova_categoria:
                novaCategoriaDialog = DialogNovaCategoriaReceita.newInstance(ProfileManager.getInstance().getProfileId(), null, resultReceiver);
                novaCategoriaDialog.show(getFragmentManager(), "categoria_receita");
                return true;

            case R.id.action_ordem_alfabetica:
                // Toggling the alphabetical item stores "A" when it becomes checked and "V" when
                // it becomes unchecked. For example, if it is checked ("A") and is tapped, it
                // becomes unchecked and "V" is stored.
                item.setChecked(!item.isChecked());
                Prefs.putString("ORDEM_CATEGORIAS", item.isChecked() ? "A" : "V");

                if (getActivity() != null) {
                    // Rebuilding the menu runs onCreateOptionsMenu again, so both check marks
                    // follow the stored value.
                    getActivity().invalidateOptionsMenu();
                }

                refresh();
                return true;

            case R.id.action_ordem_valor:
                // This mirrors the alphabetical case: the value item stores "V" when it becomes
                // checked and "A" otherwise.
                item.setChecked(!item.isChecked());
                Prefs.putString("ORDEM_CATEGORIAS", item.isChecked() ? "V" : "A");

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                refresh();
                return true;

            case R.id.action_arquivadas:
                // The list is reloaded on return, since archived categories may have changed there.
                refreshOnResume = true;

                // Opens the archived-only list in its own activity. refreshOnResume, set above,
                // brings this list up to date on return.
                CategoriasReceitasActivity_.intentBuilder(this)
                        .setApenasArquivadas(true)
                        .start();
                return true;

            default:
                break;
        }

        // Items not handled here, including the default case, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshOnResume) {
            // The flag is cleared before refreshing, so later resumes do not reload again.
            refreshOnResume = false;
            refresh();
        }
    }

    /**
     * Calls deleteAndReassign with the category's own profile id and id. Failures are recorded,
     * and the list still reloads.
     */
    private void excluirCategoria(CategoriaReceita categoriaReceita, DialogInterface dialog, int which) {
        CategoriasReceita dal = new CategoriasReceita();

        try {
            dal.deleteAndReassign(categoriaReceita.getProfileId(), categoriaReceita.getId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dal.dispose();
        }

        refresh();
    }

    /**
     * Archiving calls markDeleted with only the category id, then reloads, so the category leaves
     * the active list.
     */
    private void arquivarCategoria(CategoriaReceita categoriaReceita, DialogInterface dialog, int which) {
        CategoriasReceita dal = new CategoriasReceita();

        try {
            dal.markDeleted(categoriaReceita.getId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dal.dispose();
        }

        refresh();
    }
}
