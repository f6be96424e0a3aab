/*
 * Lets the user switch summary cards on or off and reorder them in a vertical drag list filled
 * from WidgetResumo.loadWidgets. Dragging only changes the adapter's list. onPause then saves that
 * list through WidgetResumo.saveWidgets and broadcasts a summary-configuration change. The
 * restore-default action clears the stored preferences and rebuilds the adapter from what is
 * stored after the reset.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.resumo.ResumoWidgetsAdapter;
import cicero.minhasfinancas.entity.system.WidgetResumo;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.woxthebox.draglistview.DragListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Which cards the summary shows and in which order: each card is switched on or off and dragged
 * into place; the changes are saved when the screen closes.
 */
@SuppressLint("Registered")
@EActivity
public class ConfiguracoesWidgetsResumoActivity extends BaseActivity {

    @ViewById
    DragListView dragListView;

    /**
     * Null until loadWidgets first runs, and replaced on each reload; onPause saves whatever list
     * this reference holds at that moment.
     */
    private ResumoWidgetsAdapter adapter;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.personalizar_resumo);
        loadWidgets();
    }

    private void loadWidgets() {
        // Reads the stored card list afresh on every call, so right after resetPreferences this
        // shows whatever the reset left stored.
        adapter = new ResumoWidgetsAdapter(this, getSupportFragmentManager(), WidgetResumo.loadWidgets());
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.setAdapter(adapter, true);
        // Items move only up and down, matching the vertical LinearLayoutManager.
        dragListView.setCanDragHorizontally(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips saving when the screen pauses before the views were set up.
        if (adapter != null) {
            WidgetResumo.saveWidgets(adapter.getItemList());
            // Sent after saving, so receivers that read the configuration on this broadcast
            // already see the new order.
            BroadcastManager.getInstance().sendSummaryConfigurationChange();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_configurar_ordem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_restaurar_padrao) {
            WidgetResumo.resetPreferences();
            // Reloads at once: drags not yet saved are dropped, and the list shown is saved again
            // on the next pause.
            loadWidgets();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesWidgetsResumoActivity";
    }
}
