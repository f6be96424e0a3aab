/*
 * Shows a card of economic indicators fetched through TaskCotacoes. loadIndicadores creates the
 * task and fetches once with recent set to true, while the reload and refresh clicks fetch with
 * false. Each fetch shows the loading view, then either fills the adapter and sets the empty state
 * from the result, or shows the empty state on error. Detaching releases the task, so
 * loadIndicadores must be called again after the view is reattached.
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
import cicero.minhasfinancas.task.TaskCotacoes;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CardCotacoesView extends FrameLayout {

    @ViewById
    ViewGroupDynamic indicadoresList;
    @ViewById
    View contentView;
    @ViewById
    View loadingView;
    @ViewById
    View emptyView;
    @ViewById
    View footerView;

    /**
     * Null until loadIndicadores runs and again after detach; fetchIndicadores does nothing while it is null.
     */
    private TaskCotacoes task;
    private IndicadoresCardAdapter adapter;

    public CardCotacoesView(@NonNull Context context) {
        super(context);
    }

    public CardCotacoesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCotacoesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void setupViews() {
        // The adapter starts with an empty list until the first successful fetch replaces its
        // items.
        indicadoresList.setEnabledSeparator(false);
        adapter = new IndicadoresCardAdapter(getContext(), new ArrayList<>());
        indicadoresList.setAdapter(adapter);
    }

    @Click
    void onReloadClick() {
        fetchIndicadores(false);
    }

    public void loadIndicadores() {
        // Only the first call, or the first call after a detach, starts a load. Later calls do
        // nothing.
        if (task == null) {
            task = new TaskCotacoes();
            fetchIndicadores(true);
        }
    }

    private void fetchIndicadores(boolean recent) {
        // Also skips while a load is running, so repeated clicks do not start overlapping loads.
        if (task == null || task.isLoading()) {
            return;
        }
        setLoading(true);
        task.load(recent, new TaskCotacoes.IndicadoresCallback() {
            @Override
            public void onSuccess(List<IndicadorEconomico> indicadores) {
                setLoading(false);
                adapter.setItems(indicadores);
                // An empty result is shown the same way as an error: empty view visible and list
                // hidden.
                setEmptyState(indicadores.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                setLoading(false);
                // On error the adapter keeps whatever items it had, but they are hidden behind the
                // empty view.
                setEmptyState(true);
            }
        });
    }

    @Click
    void onRefreshClick() {
        // Same action as onReloadClick: a fetch with recent set to false.
        fetchIndicadores(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.release();
            // Clearing the field lets a later loadIndicadores create a new task.
            task = null;
        }
    }

    public void setEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            indicadoresList.setVisibility(View.GONE);
            // The footer is hidden together with the list whenever the card is empty.
            footerView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            indicadoresList.setVisibility(View.VISIBLE);
            footerView.setVisibility(VISIBLE);
        }
    }

    public void setLoading(boolean loading) {
        // With loading true, loadingView becomes visible and contentView becomes INVISIBLE, so it
        // still takes up space. With false, the two swap.
        View viewShow = loading ? loadingView : contentView;
        View viewHide = !loading ? loadingView : contentView;
        viewShow.setVisibility(VISIBLE);
        viewHide.setVisibility(INVISIBLE);
    }
}
