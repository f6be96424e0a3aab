package cicero.minhasfinancas.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.loaders.BaseIonAsyncTaskLoader;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

/**
 * List adapter that fills itself from a loader, using the filter supplied by the callbacks, and
 * forwards row clicks and long clicks to listeners.
 */
public abstract class BaseLoaderAdapter<T, F extends Filtro> extends BaseAdapter<T> implements LoaderManager.LoaderCallbacks<List<T>>,
        View.OnClickListener, View.OnLongClickListener {

    private LoaderManager loaderManager;
    private int loaderId;
    private Activity activity;
    private boolean clickEnabled;
    private OnLoaderAdapterCallbacks<F> callbacks;
    private BaseIonAsyncTaskLoader<List<T>> loader;
    /**
     * Set when a load is requested so onLoadFinished delivers only results the adapter asked for;
     * a redelivered result after that is dropped.
     */
    private boolean loadPending;
    private T selectedItem = null;
    /**
     * Bound to the main looper so item delivery and callbacks reach the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener<T> clickListener;
    private OnItemLongClickListener<T> longClickListener;

    public BaseLoaderAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId,
                             @NonNull List<T> items, boolean clickEnabled) {
        super(activity, 0, items);
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.activity = activity;
        this.clickEnabled = clickEnabled;
    }

    public BaseLoaderAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId,
                             @NonNull List<T> items) {
        this(activity, loaderManager, loaderId, items, false);
    }

    /**
     * Consulta itens.
     * <p>
     * Chamado em uma thread de background.
     *
     * @return Itens.
     */
    protected List<T> queryItems(F filter) {
        // Returning null delivers null to setItems, so overrides should return an empty list for
        // no data.
        return null;
    }

    private List<T> fetchItems(Filtro filtro) {
        // Unchecked cast; the filter comes from the same callbacks typed with F.
        return queryItems((F) filtro);
    }

    private void deliverItems(List<T> items) {
        setItems(items);

        if (callbacks != null)
            callbacks.onDataLoaded();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<T>> loader, final List<T> items) {
        // Consumes the pending flag, so only the first result per request is delivered.
        if (!loadPending)
            return;
        loadPending = false;

        // Posting defers setItems to a later main-thread turn instead of running inside the loader
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverItems(items);
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<T>> loader) {
        if (callbacks != null)
            callbacks.onLoaderReset();
    }

    public BaseIonAsyncTaskLoader<List<T>> getLoader() {
        return loader;
    }

    @NonNull
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = getItemView(position, convertView, parent, getItem(position));
        // Listeners are attached on every getView call because convert views may be recycled.
        if (clickEnabled)
            itemView.setOnClickListener(this);
        if (longClickListener != null)
            itemView.setOnLongClickListener(this);
        return itemView;
    }

    /**
     * Chamado para obter a View que representa um item da lista.
     *
     * @param position       Posição do item.
     * @param itemView       View do item.
     * @param parent         Componente pai.
     * @param item           Item.
     * @return View do item.
     */
    public abstract View getItemView(int position, View itemView, ViewGroup parent, T item);

    /**
     * @return Retorna uma classe de callbacks.
     */
    public OnLoaderAdapterCallbacks<F> getCallbacks() {
        return callbacks;
    }

    /**
     * Seta uma classe de callbacks.
     *
     * @param callbacks Callbacks.
     */
    public void setCallbacks(OnLoaderAdapterCallbacks<F> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Inicia o carregamento.
     */
    public void startLoading() {
        // A finishing or destroyed activity must not start a loader; a null activity skips this
        // check.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
            return;

        loadPending = true;
        loaderManager.initLoader(loaderId, null, this);
    }

    /**
     * Reinicia o carregamento.
     */
    public void restartLoading() {
        if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
            return;
        try {
            // With no loader yet, restarting falls back to a normal start.
            Loader<Object> loader = (Loader<Object>) loaderManager.getLoader(loaderId);
            if (loader == null)
                startLoading();
            else {
                loadPending = true;
                loaderManager.restartLoader(loaderId, null, this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onClick(View v) {
        // The view is disabled while the handlers run and re-enabled afterwards.
        v.setEnabled(false);
        // Only a RowView carries a position; other views report a null item and position -1.
        if (v instanceof RowView) {
            RowView rowView = (RowView) v;
            // Remembers the clicked item as the current selection.
            T item = selectedItem = getItem(rowView.getPosition());
            onItemClick(v, item, rowView.getPosition());
            if (clickListener != null)
                clickListener.onItemClick(v, item, rowView.getPosition());
        } else {
            onItemClick(v, null, -1);
            if (clickListener != null)
                clickListener.onItemClick(v, null, -1);
        }
        v.setEnabled(true);
    }

    /**
     * Chamado para setar um listener de eventos de click em um item da lista.
     *
     * @param clickListener Listener.
     */
    public void setOnItemClickListener(OnItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Chamado ao clickar em um item da lista.
     *
     * @param v        View.
     * @param item     Item ou nulo se o tipo de View não for derivado de {@link RowView}.
     * @param position Posição do item se a view for uma instância de {@link RowView}, ou -1 se for um item não é uma
     *                 instância de {@link RowView}.
     */
    public void onItemClick(View v, T item, int position) {
    }

    @Override
    public boolean onLongClick(View v) {
        UIUtils.notifyLongClick();
        v.setEnabled(false);
        if (v instanceof RowView) {
            RowView rowView = (RowView) v;
            T item = selectedItem = getItem(rowView.getPosition());
            onItemLongClick(v, item, rowView.getPosition());
            if (longClickListener != null)
                longClickListener.onItemLongClick(v, item, rowView.getPosition());
        } else {
            onItemLongClick(v, null, -1);
            if (longClickListener != null)
                longClickListener.onItemLongClick(v, null, -1);
        }
        v.setEnabled(true);
        return true;
    }

    @NonNull
    @Override
    public final BaseIonAsyncTaskLoader<List<T>> onCreateLoader(int id, Bundle args) {
        // onLoadStarted is posted so it runs on the main thread after loader creation returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null)
                    callbacks.onLoadStarted();
            }
        });
        // The filter is read once here, so filter changes apply only when a new loader is created,
        // for example via restartLoading.
        loader = createLoader(getCallbacks() != null ? getCallbacks().getFilter() : null);
        return loader;
    }

    public BaseIonAsyncTaskLoader<List<T>> createLoader(F filter) {
        // The lambda captures this filter; the background load calls queryItems with it.
        return new InnerAsyncTaskLoader<>(getContext(), () -> fetchItems(filter));
    }

    /**
     * Chamado ao pressionar longamente um item da lista.
     *
     * @param v        View.
     * @param item     Item ou nulo se o tipo de View não for derivado de {@link RowView}.
     * @param position Posição do item se a view for uma instância de {@link RowView}, ou -1 se for um item não é uma
     *                 instância de {@link RowView}.
     */
    public void onItemLongClick(View v, T item, int position) {
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, T object, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View v, T item, int position);
    }

    public interface OnLoaderAdapterCallbacks<F extends Filtro> {
        @NonNull
        F getFilter();

        default void onLoadStarted() {
        }

        default void onDataLoaded() {
        }

        default void onLoaderReset() {
        }
    }

    /**
     * Loader that delegates the background work to a callback.
     */
    public static class InnerAsyncTaskLoader<T> extends BaseIonAsyncTaskLoader<List<T>> {

        private onLoadDataBackgroundCallback<T> callback;

        InnerAsyncTaskLoader(@NonNull Context context, @NonNull onLoadDataBackgroundCallback<T> callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public List<T> loadInBackground() {
            return callback.load();
        }

        public interface onLoadDataBackgroundCallback<T> {
            List<T> load();
        }

    }

}
