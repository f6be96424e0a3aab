/*
 * A card that fetches a list with TaskIndicadores and shows it in listIndicadores through
 * IndicadoresCardAdapter, switching between a loading view, the content and an empty view. The
 * bound views and the adapter exist only after setupAdapter runs. startLoading then begins the
 * first, cached load. Refresh and content clicks reload without the cache. Detaching releases the
 * task, and the next load builds a new one.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.adapter.resumo.IndicadoresCardAdapter;
import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.task.TaskIndicadores;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CardIndicadoresView extends FrameLayout {
    /**
     * Assigned by view binding after inflation and null before it, so every method that touches
     * these views depends on the binding having run.
     */
    @ViewById ViewGroupDynamic listIndicadores;
    @ViewById View contentLayout, loadingView, emptyView, headerLayout;

    /**
     * Starts empty in setupAdapter; onSuccess replaces its items, so the adapter must exist before
     * any load finishes.
     */
    private IndicadoresCardAdapter adapter;
    /**
     * Null before the first load and after detach; loadIndicadores and startLoading both create it
     * lazily.
     */
    private TaskIndicadores task;

    public CardIndicadoresView(@NonNull Context context) {
        super(context);
    }

    public CardIndicadoresView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardIndicadoresView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the fields are bound, so the list gets an adapter with no items before any load
     * can fill it.
     */
    @AfterViews
    void setupAdapter() {
        listIndicadores.setEnabledSeparator(false);
        adapter = new IndicadoresCardAdapter(getContext(), new ArrayList<>());
        listIndicadores.setAdapter(adapter);
    }

    @Click
    void onRefreshClick() {
        loadIndicadores(false);
    }

    /**
     * Creates the task only once, so repeated calls start a single cached load. A refresh click
     * that arrives first creates the task itself and loads without the cache.
     */
    public void startLoading() {
        if (task == null) {
            task = new TaskIndicadores(0);
            loadIndicadores(true);
        }
    }

    private void loadIndicadores(boolean useCache) {
        // Ignores clicks while a load is running, so a second request never overlaps the first.
        // Creates the task if it is null, which happens before startLoading or after detach.
        if (task == null) task = new TaskIndicadores(0);
        if (task.isLoading()) return;
        setLoading(true);
        // With an empty result the empty view shows and the list and header are gone; an error
        // gives the same screen with the old items left in the adapter.
        task.load(useCache, new TaskIndicadores.IndicadoresCallback() {
            @Override
            public void onError(Exception e) {
                setLoading(false);
                setEmptyState(true);
            }

            @Override
            public void onSuccess(List<IndicadorEconomico> values) {
                setLoading(false);
                adapter.setItems(values);
                setEmptyState(values.isEmpty());
            }
        });
    }

    /**
     * true shows loadingView and hides contentLayout, false does the reverse; INVISIBLE keeps the
     * hidden view's space in the layout so the card does not change size.
     */
    public void setLoading(boolean valor) {
        View viewOn = valor ? loadingView : contentLayout;
        View viewOff = !valor ? loadingView : contentLayout;
        viewOn.setVisibility(View.VISIBLE);
        viewOff.setVisibility(View.INVISIBLE);
    }

    /**
     * Tapping the content forces an uncached reload too, under the same running-load guard.
     */
    @Click void onContentClick() {
        loadIndicadores(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach and reattach, task is null, so startLoading will load again with the cache.
        super.onDetachedFromWindow();
        if (task != null) {
            task.release();
            task = null;
        }
    }

    /**
     * The header is hidden together with the list, so an empty card shows only emptyView.
     */
    public void setEmptyState(boolean emptyState) {
        if (emptyState) {
            emptyView.setVisibility(View.VISIBLE);
            listIndicadores.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listIndicadores.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }
}
