/*
 * Lets the user reorder the current profile's credit cards by dragging them in a vertical list.
 * setupViews loads the cards once and hands them to the adapter. Each drag that ends at a
 * different position writes the adapter's whole current list back as the new sequence. Each
 * database access opens its own CartoesCredito and disposes it right after.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.annotation.SuppressLint;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.cartao_credito.ConfigOrdemCartoesAdapter;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.manager.ProfileManager;

import com.woxthebox.draglistview.DragListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Order of the credit cards in the lists: the user drags them into place and each drop is saved.
 */
@SuppressLint("Registered")
@EActivity
public class ConfigurarOrdemCartoesActivity extends BaseActivity {

    @ViewById
    DragListView dragListView;

    private ConfigOrdemCartoesAdapter adapter;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.ordem_cartoes);

        FiltroCartaoCredito filtro = new FiltroCartaoCredito();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        CartoesCredito cartoes = new CartoesCredito();
        // The list is read only once; later order changes live in the adapter, which is all that
        // saveOrder reads.
        List<CartaoCredito> lista = cartoes.listSimples(filtro);
        cartoes.dispose();

        adapter = new ConfigOrdemCartoesAdapter(this, lista);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.setAdapter(adapter, true);
        // Horizontal dragging is off, so items move only up and down.
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping an item back where it started saves nothing.
                if (fromPosition != toPosition)
                    saveOrder();
            }
        });
    }

    private void saveOrder() {
        CartoesCredito cartoes = new CartoesCredito();
        // The adapter's full list in its new order is passed, not just the moved card, so every
        // save also carries all earlier moves.
        cartoes.updateSequence(adapter.getItemList());
        cartoes.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // The name is a fixed string so analytics keeps it whatever the running subclass's name
        // is.
        return "ConfigurarOrdemCartoesActivity";
    }
}
