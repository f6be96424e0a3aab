/*
 * Shows the tabs from MenuTransacoes.loadMenu in a vertical drag list. After every drop that moved
 * an item, it writes the adapter's list through MenuTransacoes.saveMenu, so leaving the screen
 * needs no extra save. The restore-default action calls MenuTransacoes.resetMenu and then rebuilds
 * both the list and the listener through loadMenu.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.MenuTransacoesConfigAdapter;
import cicero.minhasfinancas.entity.system.MenuTransacoes;

import com.woxthebox.draglistview.DragListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Order of the tabs of the transactions screen (expenses, incomes, transfers, statement); each drop
 * is saved.
 */
@SuppressLint("Registered")
@EActivity
public class ConfigurarMenuTransacoesActivity extends BaseActivity {

    @ViewById
    DragListView dragListView;

    /**
     * Replaced by each loadMenu; the drag listener reads this field when a drop ends, so after a
     * reset it saves the new adapter's list.
     */
    private MenuTransacoesConfigAdapter adapter;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.menu_transacoes);
        loadMenu();
    }

    private void loadMenu() {
        // Reads the stored tab order on each call, so right after resetMenu it returns what the
        // reset stored.
        adapter = new MenuTransacoesConfigAdapter(this, MenuTransacoes.loadMenu());
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        // Each call installs a new listener in place of the previous one.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop back where it started writes nothing: moving an item from 2 to 2 is
                // skipped, while moving one from 0 to 3 is saved.
                if (fromPosition != toPosition)
                    MenuTransacoes.saveMenu(adapter.getItemList());
            }
        });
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
            MenuTransacoes.resetMenu();
            loadMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ConfigurarMenuTransacoesActivity";
    }
}
