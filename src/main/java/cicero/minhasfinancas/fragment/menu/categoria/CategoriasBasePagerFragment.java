/*
 * Shared list page for the category screens, parameterised by category, filter and adapter types.
 * setupViews takes the adapter from createAdapter, attaches it to the list and then hands over to
 * loadSpecificViews. From then on refresh restarts the loader, and the loader callbacks switch the
 * loading indicator. Broadcasts arrive through onRangeChanged. The make-subcategory action goes to
 * the page that lists that category class, which shows a progress dialog and runs
 * updateSubcategory in the background; showResult then closes the dialog, notifies other screens
 * and reloads. resultReceiver and restoreDialog let dialogs that outlive recreation still report
 * back.
 */
package cicero.minhasfinancas.fragment.menu.categoria;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.EmptyView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Base of the category pages (expense, income and account categories): a list filled by the
 * page's adapter, reloaded when the period changes, when a category dialog saves, and after a
 * category is made a subcategory of another (broadcast by the "make subcategory" dialog).
 *
 * @param <C> Category type.
 * @param <F> Filter type.
 * @param <A> Adapter type.
 */
@EFragment
public abstract class CategoriasBasePagerFragment<C extends CategoriaBase, F extends Filtro, A extends BaseLoaderAdapter<C, F>>
        extends BaseMenuFragment implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<F> {

    /**
     * Added to the base intent filter in createIntentFilter, so this broadcast reaches
     * onRangeChanged.
     */
    private static final String ACTION_TORNAR_SUBCATEGORIA = "BROADCAST_TORNAR_CATEGORIA_SUBCATEGORIA";

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    /**
     * Receives the result of the category dialogs; a saved category reloads the list.
     */
    protected final ResultReceiverIon resultReceiver = new ResultReceiverIon((receiver, resultCode, resultData, isSuccess) -> {
        // A failed result is ignored and the list stays as it is.
        if (isSuccess)
            refresh();
    });

    /**
     * Null until setupViews; refresh and isCategoriaDaPagina both check for that.
     */
    private A adapter;

    /**
     * @return Adapter of the page, created once per view.
     */
    protected abstract A createAdapter();

    /**
     * Called after the list is set up; the page restores its dialogs and starts loading.
     */
    protected abstract void loadSpecificViews();

    @AfterViews
    void setupViews() {
        monitorListElevation(listView);

        adapter = createAdapter();
        adapter.setCallbacks(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        if (getContentView() != null)
            toggleLoading(true);

        // The adapter is already attached at this point, so subclasses can use getAdapter here.
        loadSpecificViews();
    }

    public A getAdapter() {
        return adapter;
    }

    public void refresh() {
        if (adapter != null)
            adapter.restartLoading();
    }

    @Override
    public void onLoadStarted() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(true);
    }

    @Override
    public void onDataLoaded() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(false);
    }

    public ActionBar getSupportActionBar() {
        return getSupportActionBarSafe();
    }

    /**
     * Finds a dialog that survived recreation under the tag and gives it the receiver again.
     */
    @SuppressWarnings("unchecked")
    protected <D extends BottomSheetDialogFragmentBase> D restoreDialog(String tag, ResultReceiverIon receiver) {
        // There is no manager while the fragment is not attached, so there is nothing to restore.
        if (getFragmentManager() == null)
            return null;

        BottomSheetDialogFragmentBase dialog = (BottomSheetDialogFragmentBase) getFragmentManager().findFragmentByTag(tag);

        // With a null receiver the dialog is only looked up.
        if (dialog != null && receiver != null)
            dialog.setResultReceiver(receiver);

        // The cast is not checked here; a fragment of another type under the tag fails where the
        // caller assigns it.
        return (D) dialog;
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = super.createIntentFilter();
        filter.addAction(ACTION_TORNAR_SUBCATEGORIA);
        return filter;
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        super.onRangeChanged(type, inicio, fim, intent);

        // The make-subcategory action does not refresh here; showResult reloads once the merge is
        // done.
        if (ACTION_TORNAR_SUBCATEGORIA.equals(intent.getAction())) {
            CategoriaBase categoria = (CategoriaBase) intent.getSerializableExtra("categoria");
            CategoriaBase categoriaPai = (CategoriaBase) intent.getSerializableExtra("categoria_pai");

            // Only the page that lists categories of the same type handles the request.
            if (categoria != null && categoriaPai != null && isCategoriaDaPagina(categoria)) {
                // showResult dismisses this dialog on both success and failure.
                UIUtils.showProgressDialog(getActivity(), getString(R.string.processando));
                updateSubcategory(categoria, categoriaPai);
            }
            return;
        }

        refresh();
    }

    private boolean isCategoriaDaPagina(CategoriaBase categoria) {
        if (adapter == null)
            return false;

        // Only loaded rows are checked, so a page with no rows never handles the request. Example:
        // an expense category matches the expense page only if it lists at least one
        // CategoriaDespesa. The class must match exactly, so a subclass does not count.
        for (int i = 0; i < adapter.getCount(); i++) {
            C item = adapter.getItem(i);

            if (item != null && item.getClass() == categoria.getClass())
                return true;
        }
        return false;
    }

    /**
     * Makes the category a subcategory of categoriaSuperior, in the background.
     */
    @Background
    void updateSubcategory(CategoriaBase categoria, CategoriaBase categoriaSuperior) {
        boolean error = false;
        String msg;

        try {
            // The parent is cast to the same class as the category; a mismatch throws
            // ClassCastException, which the outer catch reports as a problem. A category of any
            // other class runs neither branch but still reports success.
            if (categoria instanceof CategoriaDespesa) {
                CategoriasDespesa bll = new CategoriasDespesa();
                try {
                    bll.mergeCategoria((CategoriaDespesa) categoria, (CategoriaDespesa) categoriaSuperior);
                } finally {
                    // The data access object is disposed even when the merge throws.
                    bll.disposeDataAccess();
                }
            } else if (categoria instanceof CategoriaReceita) {
                CategoriasReceita dal = new CategoriasReceita();
                try {
                    dal.mergeInto((CategoriaReceita) categoria, (CategoriaReceita) categoriaSuperior);
                } finally {
                    dal.dispose();
                }
            }

            msg = getString(R.string.operacao_sucesso);
        } catch (Exception e) {
            // The exception's detail is discarded; the user sees only the generic problem message.
            error = true;
            msg = getString(R.string.problema_operacao);
        }

        showResult(msg, error);
    }

    @UiThread
    void showResult(String msg, boolean error) {
        // The progress dialog from onRangeChanged is closed whatever the outcome.
        UIUtils.dismissProgressDialog();

        // The snackbar needs a view, so it is skipped once the view is gone.
        if (getView() != null)
            UIUtils.showSnackbar(getView(), msg);

        // Other screens are told that categories changed, then the list is reloaded.
        if (!error)
            BroadcastManager.getInstance().sendCategoriasChanged(null);

        // The list reloads even after an error.
        refresh();
    }
}
