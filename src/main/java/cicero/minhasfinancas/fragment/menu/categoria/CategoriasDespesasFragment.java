/*
 * Shows expense categories as a list, either active ones or, with apenasArquivadas, only archived
 * ones, optionally with totals over the date range, and handles the row actions a
 * CategoriaDespesaRowView reports. Each persisting action builds a short-lived CategoriasDespesa,
 * calls it, releases it with disposeDataAccess in a finally block and then reloads the list;
 * editing and making a subcategory open dialogs instead. The options menu switches the sort order
 * kept in Prefs under ORDEM_CATEGORIAS and opens the archived-only screen, and refreshOnResume
 * makes the list reload once after returning from it.
 */
package cicero.minhasfinancas.fragment.menu.categoria;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.CategoriasDespesasActivity_;
import cicero.minhasfinancas.activity.despesa.SubcategoriasDespesaActivity_;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dialog.categoria.DialogNovaCategoriaDespesa;
import cicero.minhasfinancas.dialog.categoria.tornar_subcategoria.DialogTornarSubcategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.row.CategoriaDespesaRowView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class CategoriasDespesasFragment extends CategoriasBasePagerFragment<CategoriaDespesa, FiltroDespesa, CategoriaDespesaAdapter> implements CategoriaDespesaRowView.OnCategoriaDespesaListener {
    @FragmentArg
    boolean apenasArquivadas;
    @FragmentArg
    boolean exibirTotais;

    private DialogTornarSubcategoriaDespesa tornarSubcategoriaDialog;
    private DialogNovaCategoriaDespesa novaCategoriaDialog;
    private boolean refreshOnResume;

    @NonNull
    @Override
    public FiltroDespesa getFilter() {
        // Archived and active are always opposites, so the single flag picks which set is listed.
        // Dates and totals are set only when exibirTotais is true; otherwise the filter carries no
        // date range.
        FiltroDespesa filter = new FiltroDespesa();
        filter.setArquivadas(apenasArquivadas);
        filter.setAtivas(!apenasArquivadas);

        if (exibirTotais) {
            filter.setStartDate(this.getStartDate().toDate());
            filter.setEndDate(this.getEndDate().toDate());
            filter.setCalcularTotais(true);
        }

        return filter;
    }

    @Override
    protected CategoriaDespesaAdapter createAdapter() {
        // Passes this fragment as the row listener, so row actions arrive in the on* methods
        // below, along with the exibirTotais flag.
        return new CategoriaDespesaAdapter(getActivity(), LoaderManager.getInstance(this), 1, this, exibirTotais);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        if (exibirTotais) {
            // A zero total, or no adapter, clears the title instead of showing a zero amount; when
            // exibirTotais is false the title is left untouched.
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

        // restoreDialog is given the same tags that show() uses below; only the new-category
        // dialog gets resultReceiver back.
        novaCategoriaDialog = (DialogNovaCategoriaDespesa) restoreDialog("categoria_despesa", resultReceiver);
        tornarSubcategoriaDialog = (DialogTornarSubcategoriaDespesa) restoreDialog("tornar_subcategoria", null);

        if (getSupportActionBar() != null && apenasArquivadas) {
            setActionBarTitleRes(R.string.arquivadas);
        }

        // Loading starts only after the dialogs and the title are set up.
        getAdapter().startLoading();
    }

    @Override
    public void onRowClick(CategoriaDespesaRowView rowView, CategoriaDespesa categoriaDespesa, int position) {
        // A failure is recorded in Crashlytics, and the list is refreshed either way because
        // refresh follows the finally block.
        CategoriasDespesa categoriasBLL = new CategoriasDespesa();

        try {
            categoriasBLL.persistCategoria(categoriaDespesa);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            categoriasBLL.disposeDataAccess();
        }

        refresh();
    }

    @Override
    public void onSubcategories(CategoriaDespesaRowView rowView, CategoriaDespesa categoriaDespesa, int position, boolean isLastLevel) {
        // isLastLevel is forwarded so the subcategory screen receives it along with the category.
        SubcategoriasDespesaActivity_.createIntentBuilderFromFragment(this)
                .lastLevel(isLastLevel)
                .categoria(categoriaDespesa)
                .start();
    }

    @Override
    public void onDelete(CategoriaDespesaRowView rowView, final CategoriaDespesa categoriaDespesa, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.excluir_categoria);
        dialog.setMessage(R.string.consequencia_exclusao_categoria);

        // Deletion runs only from the positive button; the negative button just closes the dialog.
        dialog.setPositiveButton(R.string.excluir, (dialog1, which) -> excluirCategoria(categoriaDespesa, dialog1, which));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onEdit(CategoriaDespesaRowView rowView, CategoriaDespesa categoriaDespesa, int position) {
        // Same dialog as the new-category action but with the existing category and its own
        // profile id, under the tag that loadSpecificViews restores.
        novaCategoriaDialog = DialogNovaCategoriaDespesa.newInstance(categoriaDespesa.getProfileId(), categoriaDespesa, resultReceiver);
        novaCategoriaDialog.show(getFragmentManager(), "categoria_despesa");
    }

    @Override
    public void onMakeSubcategory(CategoriaDespesaRowView rowView, CategoriaDespesa categoriaDespesa, int position) {
        tornarSubcategoriaDialog = DialogTornarSubcategoriaDespesa.newInstance(categoriaDespesa);
        tornarSubcategoriaDialog.show(getFragmentManager(), "tornar_subcategoria");
    }

    @Override
    public void onArchive(CategoriaDespesaRowView rowView, final CategoriaDespesa categoriaDespesa, int position) {
        // The lower-cased category word is inserted into both the title and the message strings.
        String nomeCategoria = getString(R.string.categoria).toLowerCase();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getString(R.string.arquivar_categoria_question, nomeCategoria));
        dialog.setMessage(getString(R.string.arquivar_categoria_info, nomeCategoria));

        // arquivarCategoria runs only on confirmation.
        dialog.setPositiveButton(R.string.arquivar, (dialog1, which) -> arquivarCategoria(categoriaDespesa, dialog1, which));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_categorias, menu);

        // In archived-only mode the create, sort and archived actions are hidden.
        menu.findItem(R.id.action_arquivadas).setVisible(!apenasArquivadas);
        menu.findItem(R.id.action_nova_categoria).setVisible(!apenasArquivadas);
        menu.findItem(R.id.action_sort).setVisible(!apenasArquivadas);

        // With nothing stored the default A checks alphabetical order; when the stored value is A
        // or V, exactly one of the two items is checked.
        menu.findItem(R.id.action_ordem_alfabetica).setChecked(Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A"));
        menu.findItem(R.id.action_ordem_valor).setChecked(Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V"));

        if (ThemeApplication.shouldTintMenuIcons() && getContext() != null) {
            Drawable newCatIcon = menu.findItem(R.id.action_nova_categoria).getIcon();
            // mutate keeps the tint on this drawable instance instead of changing state it shares
            // with other uses of the icon.
            newCatIcon.mutate();
            newCatIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.despesasDarkColor), PorterDuff.Mode.SRC_IN);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_nova_categoria:
                novaCategoriaDialog = DialogNovaCategoriaDespesa.newInstance(ProfileManager.getInstance().getProfileId(), null, resultReceiver);
                novaCategoriaDialog.show(getFragmentManager(), "categoria_despesa");
                return true;

            case R.id.action_ordem_alfabetica:
                // Toggling stores A when the item becomes checked and V when it becomes unchecked;
                // for example an unchecked alphabetical item becomes checked and A is stored.
                // Invalidating the menu makes onCreateOptionsMenu recheck both items from Prefs.
                item.setChecked(!item.isChecked());
                Prefs.putString("ORDEM_CATEGORIAS", item.isChecked() ? "A" : "V");

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                refresh();
                return true;

            case R.id.action_ordem_valor:
                item.setChecked(!item.isChecked());
                // Mirror of the alphabetical case: checking this item stores V, unchecking it
                // stores A.
                Prefs.putString("ORDEM_CATEGORIAS", item.isChecked() ? "V" : "A");

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                refresh();
                return true;

            case R.id.action_arquivadas:
                // Set before opening the archived screen so onResume reloads the list on return, because
                // archived categories may have changed there.
                refreshOnResume = true;

                CategoriasDespesasActivity_.intentForFragment(this)
                        .setApenasArquivadas(true)
                        .start();
                return true;

            default:
                break;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the list after coming back from the archived categories screen
        if (refreshOnResume) {
            refreshOnResume = false;
            refresh();
        }
    }

    private void excluirCategoria(CategoriaDespesa categoriaDespesa, DialogInterface dialog, int which) {
        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();

        try {
            // The adapter reloads only after a successful delete; on failure the error is logged
            // and the list stays as it was.
            categoriasDespesa.deleteCategoria(categoriaDespesa);
            getAdapter().restartLoading();
        } catch (Exception e) {
            Log.e(className, "Erro ao excluir categoria", e.getCause());
        } finally {
            categoriasDespesa.disposeDataAccess();
        }
    }

    private void arquivarCategoria(CategoriaDespesa categoriaDespesa, DialogInterface dialog, int which) {
        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();

        try {
            // Archiving goes through updateCategoria with the category as passed, and the list is
            // refreshed whether or not it succeeded.
            categoriasDespesa.updateCategoria(categoriaDespesa);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            categoriasDespesa.disposeDataAccess();
        }

        refresh();
    }
}
