/*
 * Lists the subcategories of one expense category through a loader adapter and lets the user add,
 * edit, archive, restore, move or delete them. setupViews builds the adapter once the views are
 * injected, and the adapter asks this activity for its filter, which is built from the category
 * extra. The activity also serves as the row listener. Every change ends in
 * adapter.restartLoading: direct data-layer calls reload at once, dialogs reload through
 * subcategoriaReceiver, and moves reload through a main-thread event.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaAdapter;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.categoria.DialogNovaSubcategoriaDespesa;
import cicero.minhasfinancas.dialog.categoria.mover.DialogMoverSubcategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.SubcategoriaDespesaRowView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subcategories of an expense category: list, new, edit, archive, restore and delete.
 */
@SuppressLint("Registered")
@EActivity
public class SubcategoriasDespesaActivity extends BaseActivity implements
        SubcategoriaDespesaRowView.OnSubcategoriaDespesaListener, BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa> {

    /**
     * May be null. Title and filter fall back when it is, but row actions call categoria.getId()
     * directly, so they need it present.
     */
    @Extra
    CategoriaDespesa categoria;

    /**
     * The category opened has no deeper level (its subcategories cannot be opened again).
     */
    @Extra
    boolean lastLevel;

    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;

    /**
     * Null until setupViews runs. Only subcategoriaReceiver checks for null; the other handlers
     * assume the adapter already exists.
     */
    private SubcategoriaDespesaAdapter adapter;

    /**
     * Shared by the new and edit dialogs, it reloads only when isSuccess is true, so a failed save
     * leaves the list unchanged.
     */
    private final ResultReceiverIon subcategoriaReceiver = new ResultReceiverIon((receiver, resultCode, resultData, isSuccess) -> {
        if (isSuccess && adapter != null)
            adapter.restartLoading();
    });

    @AfterViews
    void setupViews() {
        // The action bar can be absent under some themes, so the up arrow is enabled only when one
        // exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(categoria != null ? categoria.getNome() : getString(R.string.subcategorias));

        // Loader id 1 identifies this list's loader within the activity's LoaderManager.
        adapter = new SubcategoriaDespesaAdapter(this, categoria, LoaderManager.getInstance(this), 1, this, !lastLevel);
        // Callbacks are set before loading starts, so getFilter is reachable when the first query
        // is built.
        adapter.setCallbacks(this);
        // Set before the adapter so an empty result shows emptyView instead of a blank list.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    @NonNull
    @Override
    public FiltroDespesa getFilter() {
        FiltroDespesa filtro = new FiltroDespesa();
        // Uses the category's own profile when its id is positive, otherwise the current one. For
        // example, a category with profileId 0 loads under the active profile.
        filtro.setProfileId(categoria != null && categoria.getProfileId() > 0 ? categoria.getProfileId()
                : ProfileManager.getInstance().getCurrentProfileId());
        // The subcategory queries read the parent category id from the month filter field.
        filtro.setMonthFilter(categoria != null ? categoria.getId() : null);
        return filtro;
    }

    /** A subcategory moved to another category leaves this list, as a new or edited one reloads it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryMoved(DialogMoverSubcategoriaDespesa.CategoryMovedEvent event) {
        // Also reached when a move fails to change anything; the reload is harmless then.
        adapter.restartLoading();
    }

    @Override
    public void onRestore(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position) {
        SubcategoriasDespesas dal = new SubcategoriasDespesas();
        // Both ids are Long and are narrowed to int for the data layer.
        dal.restoreSubcategoria(categoria.getId().intValue(), subcategoriaDespesa.getId().intValue());
        // Each action opens its own data-access instance and disposes it right after the single
        // call, before reloading.
        dal.dispose();
        adapter.restartLoading();
    }

    @Override
    public void onEdit(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position) {
        // Editing reuses the creation dialog, so its result reaches subcategoriaReceiver like a
        // new subcategory's.
        DialogNovaSubcategoriaDespesa.newInstanceForEdit(subcategoriaDespesa, subcategoriaReceiver)
                .show(getSupportFragmentManager(), "editar_subcategoria");
    }

    @Override
    public void onDelete(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position) {
        // Deletion waits for confirmation. Only the positive button calls deleteAndReassign, and
        // cancel closes without changes.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.excluir)
                .setMessage(R.string.excluir_subcategoria_mensagem)
                .setPositiveButton(R.string.excluir, (dialog, which) -> {
                    SubcategoriasDespesas dal = new SubcategoriasDespesas();
                    dal.deleteAndReassign(categoria.getId().intValue(), subcategoriaDespesa.getId().intValue());
                    dal.dispose();
                    adapter.restartLoading();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public void onArchive(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position) {
        SubcategoriasDespesas dal = new SubcategoriasDespesas();
        // Archiving is a soft delete that onRestore reverses through restoreSubcategoria with the
        // same pair of ids.
        dal.softDeleteSubcategoria(categoria.getId().intValue(), subcategoriaDespesa.getId().intValue());
        dal.dispose();
        adapter.restartLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_subcategorias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow finishes this screen instead of navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_nova_subcategoria) {
            // A new subcategory is tied to the current category, and the list reloads through the
            // shared receiver.
            DialogNovaSubcategoriaDespesa.newInstance(categoria, null, subcategoriaReceiver)
                    .show(getSupportFragmentManager(), "nova_subcategoria");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // Fixed name reported to BaseActivity.
        return "SubcategoriasDespesaActivity";
    }

    @Override
    protected int getThemeRes() {
        // The light and dark variants keep the expense styling for this screen.
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }
}
