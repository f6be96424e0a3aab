/*
 * Base for multi-select list screens: a subclass supplies the filter and a checkable adapter, and
 * this class wires up loading, search and the result. onPostCreate builds the adapter, restores
 * its state, attaches it with the empty view and starts loading. Each load asks getFilter, which
 * adds the current search text. After the first load, onDataLoaded marks the items received as
 * already selected, and the confirm menu item returns the checked items. Typing in the search view
 * changes the query and restarts loading.
 */
package cicero.minhasfinancas.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.base.CheckerAdapter;
import cicero.minhasfinancas.adapter.checkable.BaseItemCheckAdapter;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.views.EmptyView;

import java.util.ArrayList;

/**
 * Tela de seleção múltipla (contas, cartões...). Os itens já selecionados chegam no extra
 * "selecionados"; ao confirmar, os itens marcados voltam no extra "values" do resultado.
 *
 * @param <T> tipo dos itens
 * @param <F> filtro da consulta
 * @param <A> adapter com os itens marcáveis (um {@link BaseItemCheckAdapter}, ou outro que sobrescreva
 *            {@link #setCheckedItems} e {@link #getCheckedItems})
 */
public abstract class BaseCheckableActivity<T extends EntityBase, F extends Filtro, A extends CheckerAdapter<?, F>>
        extends BaseActivity implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<F> {

    /**
     * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_CONFIRMAR = 1;
    private static final int MENU_PESQUISAR = 2;

    /**
     * Assigned by the subclass; when listView is null the adapter still loads but is not shown.
     */
    protected ListView listView;
    protected EmptyView emptyView;
    /**
     * Texto pesquisado
     */
    protected String mCurrentQuery;
    /**
     * Itens selecionados ao abrir a tela
     */
    protected ArrayList<T> selecionados;
    /**
     * Os selecionados já foram aplicados ao adapter
     */
    protected boolean selectedSet;

    /**
     * Created in onPostCreate, so it is null before then; onSaveInstanceState, search and
     * confirmarSelecao check for that.
     */
    protected A adapter;

    /**
     * Filtro da consulta dos itens
     */
    @NonNull
    public abstract Filtro createFilter();

    protected abstract A createAdapter();

    /**
     * Título da tela; chamado quando as views da tela são ligadas
     */
    protected void setupTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public F getFilter() {
        // Unchecked cast: createFilter must return an F, or the failure shows up where the filter
        // is used.
        F filtro = (F) createFilter();
        // A null or empty query leaves the filter without a search value, so all items load.
        if (!TextUtils.isEmpty(mCurrentQuery)) {
            filtro.setSearchValue(mCurrentQuery);
        }
        return filtro;
    }

    @Override
    public void onDataLoaded() {
        // os selecionados recebidos são marcados uma vez só; depois vale o que o usuário marcar
        if (!selectedSet && selecionados != null) {
            setCheckedItems(selecionados);
        }
        selectedSet = true;
    }

    /**
     * Marca no adapter os itens recebidos
     */
    @SuppressWarnings("unchecked")
    protected void setCheckedItems(ArrayList<T> itens) {
        ((BaseItemCheckAdapter<T, F>) adapter).setCheckedItems(itens);
    }

    /**
     * Itens marcados pelo usuário
     */
    @SuppressWarnings("unchecked")
    protected ArrayList<T> getCheckedItems() {
        // The cast holds only for a BaseItemCheckAdapter; any other adapter throws
        // ClassCastException here unless both methods are overridden.
        return ((BaseItemCheckAdapter<T, F>) adapter).getCheckedItems();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so subclass setup done in onCreate is in place before the adapter
        // is built.
        super.onPostCreate(savedInstanceState);

        adapter = createAdapter();
        adapter.setCallbacks(this);
        if (savedInstanceState != null) {
            // Restoring before startLoading lets the first load use the saved adapter state.
            adapter.restoreState(savedInstanceState);
        }

        if (listView != null) {
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
            listView.setAdapter(adapter);
        }
        adapter.startLoading();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem search = menu.add(Menu.NONE, MENU_PESQUISAR, Menu.NONE, R.string.pesquisar);
        search.setIcon(android.R.drawable.ic_menu_search);
        // The collapse flag lets the search box shrink back to its icon.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });
        search.setActionView(searchView);
        // When the menu is rebuilt, this reopens the search box with the previous text; passing
        // false to setQuery does not submit it.
        if (!TextUtils.isEmpty(mCurrentQuery)) {
            search.expandActionView();
            searchView.setQuery(mCurrentQuery, false);
        }

        MenuItem confirm = menu.add(Menu.NONE, MENU_CONFIRMAR, Menu.NONE, R.string.ok);
        confirm.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CONFIRMAR) {
            confirmarSelecao();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void search(String query) {
        // Both submitting and each text change land here. An unchanged query, such as submitting
        // "abc" right after typing "abc", does not reload.
        if (TextUtils.equals(query, mCurrentQuery)) {
            return;
        }
        mCurrentQuery = query;
        if (adapter != null) {
            adapter.restartLoading();
        }
    }

    /**
     * Devolve os itens marcados à tela que abriu esta
     */
    protected void confirmarSelecao() {
        Intent data = new Intent();
        // Without an adapter the result holds an empty list rather than no extra, so the caller
        // always finds "values".
        data.putExtra("values", adapter != null ? getCheckedItems() : new ArrayList<T>());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
