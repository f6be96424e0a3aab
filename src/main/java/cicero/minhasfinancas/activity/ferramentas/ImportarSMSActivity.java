/*
 * Lists SMS-based transactions in a ListView fed by an SmsAdapter, which loads through
 * LoaderManager with loader id 1 and shows an empty view when nothing is found. Through the
 * adapter's callback interface the activity supplies the filter and switches the loading indicator
 * on when loading starts and off when it ends.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.SmsAdapter;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.views.EmptyView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class ImportarSMSActivity extends BaseActivity implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro> {

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    @Override
    protected String getScreenName() {
        return ImportarSMSActivity.class.getSimpleName();
    }

    @Override
    public void onDataLoaded() {
        setLoading(false);
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    @NonNull
    @Override
    public Filtro getFilter() {

        // A new Filtro is built on every call with the same fixed search value, so no filter state
        // carries over between loads.
        Filtro instance = new Filtro();
        instance.setSearchValue("(00) 90000-0000");

        return instance;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        BaseLoaderAdapter<SmsTransaction, Filtro> adapter = new SmsAdapter(this, LoaderManager.getInstance(this), 1);

        // Callbacks are set before startLoading, so both the start and the end of the first load
        // can reach this activity.
        adapter.setCallbacks(this);

        listView.setAdapter(adapter);
        // ListView hides itself and shows emptyView whenever the adapter reports no items.
        listView.setEmptyView(emptyView);

        adapter.startLoading();
    }
}
