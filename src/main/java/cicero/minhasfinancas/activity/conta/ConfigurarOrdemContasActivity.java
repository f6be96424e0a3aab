/*
 * Loads the current profile's accounts through Contas.listarContasSimples, with setShowZero(true),
 * and shows them in a vertical drag list. After each drop that moves an account, saveOrder writes
 * the adapter's list as the new sequence, sets ORDEM_CONTAS and broadcasts an account-saved event.
 * Only the home button is handled, and there is no reset action.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.contas.ConfigOrdemContasAdapter;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.pixplicity.easyprefs.library.Prefs;
import com.woxthebox.draglistview.DragListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Order of the accounts in the lists: the user drags them into place and each drop is saved.
 */
@SuppressLint("Registered")
@EActivity
public class ConfigurarOrdemContasActivity extends BaseActivity {

    @ViewById
    DragListView dragListView;

    private ConfigOrdemContasAdapter adapter;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.ordem_contas);

        // Limits the list to the profile that is current when the screen opens.
        FiltroConta filtro = new FiltroConta();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        // read in the saved sequence (dal/Contas.listarContasSimples)
        filtro.setShowZero(true);
        // A Contas instance is opened per use and disposed right after, both here and in
        // saveOrder.
        Contas contas = new Contas();
        List<Conta> lista = contas.listarContasSimples(filtro);
        contas.dispose();

        adapter = new ConfigOrdemContasAdapter(this, lista);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Skips writing when an account is dropped where it started, for example from 1 to
                // 1.
                if (fromPosition != toPosition)
                    saveOrder();
            }
        });
    }

    private void saveOrder() {
        Contas contas = new Contas();
        // The sequence is written first, so anything reacting to the broadcast reads the new
        // order.
        contas.updateSequence(adapter.getItemList());
        contas.dispose();
        // the lists follow the order set here: "7" is the position order of FiltroConta.getOrderClause
        Prefs.putString("ORDEM_CONTAS", "7");
        // Passes null instead of a single account, since the order of every account may have
        // changed.
        BroadcastManager.getInstance().sendAccountSaved(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ConfigurarOrdemContasActivity";
    }
}
