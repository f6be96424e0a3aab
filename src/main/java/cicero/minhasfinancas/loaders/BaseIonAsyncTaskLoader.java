/*
 * Caches the last result a background load delivered, so a restarted screen gets it back at once
 * without querying again. deliverResult stores each result and forwards it only while the loader
 * is started. onStartLoading replays the cache and calls forceLoad when there is nothing cached or
 * the content changed. Stopping cancels the running load, and reset also drops the cache, so the
 * next start loads again.
 */
package cicero.minhasfinancas.loaders;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader base dos carregamentos em background do app. Guarda o último resultado entregue:
 * ao reiniciar a tela o resultado guardado é entregue de novo sem consultar outra vez, e uma
 * mudança de conteúdo força um novo carregamento.
 *
 * @param <D> tipo do resultado
 */
public abstract class BaseIonAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    protected final String TAG = getClass().getSimpleName();

    private D data;

    public BaseIonAsyncTaskLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public void deliverResult(@Nullable D data) {
        // After reset the result is discarded instead of cached, so a load that finishes late
        // cannot refill a loader that was reset.
        if (isReset()) {
            this.data = null;
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // A null cache means nothing was loaded yet, so a load whose result was null is repeated
        // on every start.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }

    @Override
    public void onCanceled(@Nullable D data) {
        super.onCanceled(data);
        Log.d(TAG, "Carregamento cancelado");
    }

    /**
     * Último resultado entregue pelo loader; null antes do primeiro carregamento
     */
    @Nullable
    public D getData() {
        return data;
    }

    @Nullable
    public D getResult() {
        return data;
    }
}
