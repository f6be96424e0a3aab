/*
 * Binds a list adapter to a LoaderManager loader: the subclass supplies the loader and the row
 * views, and the adapter fills itself with whatever the loader delivers. notifyToLoadStart or
 * notifyToLoaderRestart starts loading. The LoaderManager then calls onCreateLoader, which
 * announces onLoaderLoading, and later onLoadFinished, which hands the data to the list and
 * announces onLoaderFinished. Listener notices and list updates are posted to the main thread
 * through one shared Handler. Every row returned by getView gets this adapter as its click
 * listener, so clicks on RowView rows record the selected item and reach both the onItemClicked
 * hook and the registered OnItemClickListener.
 */
package cicero.minhasfinancas.adapter.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.loaders.BaseIonAsyncTaskLoader;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

/**
 * Adapter que gerencia a lista com o loader customizado
 *
 * @param <T>      Tipo do objeto a ser adicionado
 * @param <Loader> O loader que vai carregar a lista
 */
public abstract class BaseAdapterLoaderIon<T, Loader extends BaseIonAsyncTaskLoader<List<T>>> extends BaseAdapter<T> implements LoaderManager.LoaderCallbacks<List<T>>, View.OnClickListener {
    /**
     * Loader que vai carregar a lista
     */
    private Loader mLoader;

    /**
     * Listerner que notifica sobre o inicio e fim do carregamento
     */
    private OnLoaderAdapterCallbacks mLoaderListener;

    /**
     * Listerner que notifica sobre o clique nos itens da lista
     */
    private OnItemClickListener<T> mOnItemClickListener;

    /**
     * Id do loader
     */
    private int mLoaderId;

    /**
     * Gerenciador dos loaders
     */
    private LoaderManager mLoaderManager;

    /**
     * Item selecionado
     */
    protected T mSelectedItem = null;

    /**
     * Posição do item selecionado
     */
    private int mSelectedPosition = -1;

    /**
     * Handler de thread da UI Thread
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so that, before the LoaderManager is touched, the code can check that the activity is
     * neither finishing nor destroyed; a null value skips that check.
     */
    private Activity baseActivityRoot;

    /**
     * Inicia o adapter com o id do loader e o gerenciador de loaders
     *
     * @param baseActivity {@link Activity} que está executando o Adapter
     * @param loaderId     id do loader que vai rodar
     */
    public BaseAdapterLoaderIon(@NonNull Activity baseActivity,
                                @NonNull LoaderManager loaderManager,
                                int loaderId,
                                @NonNull List<T> objects
    ) {
        // Passes 0 as the layout resource; rows in this class come from the subclass's
        // four-argument getView instead.
        super(baseActivity, 0, objects);
        mLoaderManager = loaderManager;
        mLoaderId = loaderId;

        baseActivityRoot = baseActivity;
    }

    /**
     * Callback para iniciar o loader
     */
    public void notifyToLoadStart() {
        // Starts loading only while the activity is alive. isDestroyed exists only from API 17, so
        // older devices are checked with isFinishing alone. initLoader reuses an existing loader
        // with this id and its last data instead of creating a new one.
        if(baseActivityRoot == null || (!baseActivityRoot.isFinishing() && (Build.VERSION.SDK_INT < 17 || !baseActivityRoot.isDestroyed()))) {
            mLoaderManager.initLoader(mLoaderId, null, this);
        }
    }

    /**
     * Callback para reiniciar o loader
     */
    public void notifyToLoaderRestart() {
        if(baseActivityRoot == null || (!baseActivityRoot.isFinishing() && (Build.VERSION.SDK_INT < 17 || !baseActivityRoot.isDestroyed()))) {
            // Any exception thrown while looking up or restarting the loader is caught and
            // ignored, leaving the adapter's current list as it was.
            try {
                // When no loader with this id exists yet, the first load goes through initLoader;
                // otherwise restartLoader discards the current loader and the LoaderManager calls
                // onCreateLoader again to build a fresh one.
                if (mLoaderManager.getLoader(mLoaderId) == null) {
                    notifyToLoadStart();
                } else {
                    mLoaderManager.restartLoader(mLoaderId, null, this);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Quando um item da lista é clicado
     *
     * @param view     View do item clicado
     * @param objeto   Obtido p adapter
     * @param position posição
     */
    public void onItemClicked(View view, T objeto, int position) {

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Delegates row creation to the subclass with the item already looked up, then sets this
        // adapter as the row's click listener. The subclass must therefore return a non-null view,
        // and any click listener it set on the row itself is replaced.
        View view = getView(position, convertView, parent, getItem(position));
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(final View view) {
        // The view is disabled for the duration of both callbacks and enabled again only after
        // they return.
        view.setEnabled(false);
        // Only a RowView carries its list position. For a RowView the item is fetched at that
        // position and stored as mSelectedItem, then passed first to the onItemClicked hook and
        // then to the external listener, both with the same position.
        if (view instanceof RowView) {
            RowView rowView = (RowView) view;
            mSelectedItem = getItem(rowView.getPosition());
            onItemClicked(view, mSelectedItem, rowView.getPosition());
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClicked(view, mSelectedItem, rowView.getPosition());
            }
        } else {
            // Any other view reaches only the external listener, with a null item and position -1;
            // mSelectedItem and the onItemClicked hook are left untouched.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClicked(view, null, -1);
            }
        }

        view.setEnabled(true);
    }

    /**
     * Obtém a view para ser mostrada na listView
     *
     * @param position    posição da view na lista
     * @param convertView View recicladas
     * @param parent      {@link android.view.ViewGroup} pai da view
     * @param instance    Instância do item
     * @return {@link View} para ser inserida na lista
     */
    public abstract View getView(final int position, View convertView, ViewGroup parent, final T instance);

    /**
     * Invocado quando o loader será instanciado
     *
     * @return Loader a ser executado
     */
    public abstract Loader onCreateLoader();

    /**
     * Obtém o id do loader que está executando
     *
     * @return id do loader
     */
    public int getLoaderId() {
        return mLoaderId;
    }

    /**
     * Obtém a referência para o listener do processamento do loader
     *
     * @return {@link OnLoaderAdapterCallbacks} com os callbacks
     */
    public OnLoaderAdapterCallbacks getLoaderListener() {
        return mLoaderListener;
    }

    /**
     * Define um novo listener para os callbacks do loader
     *
     * @param mLoaderListener Listener a ser utilizado
     */
    public void setLoaderListener(OnLoaderAdapterCallbacks mLoaderListener) {
        this.mLoaderListener = mLoaderListener;
    }

    /**
     * Obtém a posição do item selecionado na lista
     *
     * @return posição do item selecionado
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Obtém o item selecionado na lista ou null para nenhum
     *
     * @return Item selecionado
     */
    public T getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Obtém um listener para quando um item for clicado
     *
     * @return {@link OnItemClickListener} listener para o item clicado
     */
    public OnItemClickListener<T> getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Define uma nova listener para quando clicar em um item da lista
     *
     * @param mOnItemClickListener {@link OnItemClickListener} listener para os cliques na lista
     */
    public void setOnItemClickListener(OnItemClickListener<T> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The LoaderManager calls this when initLoader finds no loader for the id or when
        // restartLoader replaces one. id and args are ignored because each adapter drives a single
        // loader. The loading notice is posted to the main thread, so it runs after this method
        // returns rather than before the loader exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoaderListener != null) {
                    mLoaderListener.onLoaderLoading();
                }
            }
        });
        // Keeps the subclass's loader so that getLoader can return it; the field stays null until
        // the first onCreateLoader call.
        mLoader = onCreateLoader();
        return mLoader;

    }

    public Loader getLoader() {
        return mLoader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<T>> loader, final List<T> data) {
        // Posting keeps the list change and the listener call on the main thread and in that
        // order, so onLoaderFinished always runs after clearAddAll has received the new data.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearAddAll(data);

                if (mLoaderListener != null) {
                    mLoaderListener.onLoaderFinished();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<T>> loader) {
        // The list contents are left as they are; the listener only receives onLoaderFinished, so
        // any loading state it shows can end.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoaderListener != null) {
                    mLoaderListener.onLoaderFinished();
                }
            }
        });
    }

    /**
     * Objeto de interface para o andamento dos Loaders
     */
    public interface OnLoaderAdapterCallbacks {
        /**
         * Quando o loader estiver obtendo os dados
         */
        void onLoaderLoading();

        /**
         * Quando o loader terminar de carregar os dados
         */
        void onLoaderFinished();

        /**
         * Quando for solicitado o filtro
         *
         * @return {@link Filtro} a ser utilizado
         */
        @NonNull
        Filtro onFiltroRequest();
    }

    /**
     * Evento de click nos itens da lista
     *
     * @param <T> Tipo dos itens mostrados na lista
     */
    public interface OnItemClickListener<T> {
        /**
         * Quando um item for clicado
         *
         * @param view     {@link RowView}
         * @param instance Instância do item clicado
         * @param position index do item
         */
        void onItemClicked(View view, T instance, int position);
    }
}
