/*
 * Lists archived accounts. onPostCreate builds a loader-backed adapter with a default FiltroConta,
 * attaches it to the list with an empty-state view, and starts loading. The adapter's callbacks
 * toggle the loading indicator. A refresh event from EventBus, delivered on the main thread,
 * restarts the load and broadcasts a transaction-saved notice.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContasArquivadasAdaper;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.views.EmptyView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity
@SuppressLint("Registered")
public class ContasArquivadasActivity extends BaseActivity
        implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta> {

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    /**
     * Null until onPostCreate runs; the event handler checks for that.
     */
    private ContasArquivadasAdaper adapter;

    /**
     * Adapter callback: hides the loading state once data arrives.
     */
    @Override
    public void onDataLoaded() {
        setLoading(false);
    }

    /**
     * Adapter callback: shows the loading state when a load begins, including each restartLoading.
     */
    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    @NonNull
    @Override
    public FiltroConta getFilter() {
        return new FiltroConta();
    }

    @Override
    protected String getActivityName() {
        return "ContasArquivadasActivity";
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate has finished, which is where the list and empty views
        // are used.
        super.onPostCreate(savedInstanceState);
        setTitleRes(R.string.contas_arquivadas);
        // The adapter loads through this activity's LoaderManager under loader id 1.
        adapter = new ContasArquivadasAdaper(this, LoaderManager.getInstance(this),
                1);
        adapter.setCallbacks(this);
        // The empty view is set before the adapter, so the list shows it whenever the adapter
        // reports no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAdapterEvent(ContasArquivadasAdaper.OnRefreshAdapterEvent event) {
        // An event arriving before onPostCreate is ignored because the adapter does not exist yet.
        if (adapter != null) {
            adapter.restartLoading();
            // The transaction-saved broadcast goes out with a null argument, and only after the
            // reload has been requested.
            BroadcastManager.getInstance().sendTransactionSaved(null);
        }
    }
}
