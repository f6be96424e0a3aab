/*
 * A card that lists recent expenses in a ViewGroupDynamic through a DespesasSimpleAdapter and lets
 * the user choose how many to show. setUpViews creates the empty adapter and checks the menu
 * option that matches the count stored under ULTIMAS_DESPESAS. Choosing an option stores the new
 * count and sends a transaction-saved broadcast. Items arrive only through setDespesas, which
 * needs setUpViews to have run first. The expand button opens DespesasActivity_ with a date range
 * worked out from the last listed item, or with no range when the list is empty.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.adapter.despesas.DespesasSimpleAdapter;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup(R.layout.view_card_ultimas_despesas)
public class UltimasDespesasView extends FrameLayout {

    @ViewById(R.id.viewGroupCartoes) ViewGroupDynamic despesasList;
    @ViewById(R.id.buttonOptions) ButtonNavigationMore optionsButton;

    /**
     * Created in setUpViews, so it is null until that runs, and both setDespesas and onExpandClick
     * dereference it.
     */
    private DespesasSimpleAdapter adapter;

    public UltimasDespesasView(@NonNull Context context) {
        super(context);
    }

    public UltimasDespesasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimasDespesasView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checks the chosen item and unchecks the other two by hand, then stores 5, 10 or 15 under
     * ULTIMAS_DESPESAS. An id outside these three cases is still checked and still triggers the
     * broadcast, but stores nothing.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        menuItem.setChecked(true);
        switch (menuItem.getItemId()){
            case R.id.ultimos_5:
                optionsButton.findMenuItem(R.id.ultimos_10).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_15).setChecked(false);
                Prefs.putInt("ULTIMAS_DESPESAS", 5);
                break;
            case R.id.ultimos_10:
                optionsButton.findMenuItem(R.id.ultimos_5).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_15).setChecked(false);
                Prefs.putInt("ULTIMAS_DESPESAS", 10);
                break;
            case R.id.ultimos_15:
                optionsButton.findMenuItem(R.id.ultimos_5).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_10).setChecked(false);
                Prefs.putInt("ULTIMAS_DESPESAS", 15);
                break;
        }

        // The new count is not applied to this view here; its items change only when setDespesas
        // is called again. The broadcast carries null and is sent after the preference is written.
        BroadcastManager.getInstance().sendTransactionSaved(null);

        return true;
    }

    @SuppressLint("RestrictedApi")
    @AfterViews
    @UiThread
    void setUpViews(){
        adapter = new DespesasSimpleAdapter(getContext(), new ArrayList<>());
        despesasList.setEnabledSeparator(false);
        despesasList.setAdapter(adapter);

        // Falls back to 5 when nothing is stored; a stored value other than 5, 10 or 15 leaves all
        // three options unchecked.
        int lastDepeas = Prefs.getInt("ULTIMAS_DESPESAS", 5);

        optionsButton.findMenuItem(R.id.ultimos_5).setChecked(lastDepeas == 5);
        optionsButton.findMenuItem(R.id.ultimos_10).setChecked(lastDepeas == 10);
        optionsButton.findMenuItem(R.id.ultimos_15).setChecked(lastDepeas == 15);
        optionsButton.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    @Click(R.id.buttonExpand)
    void onExpandClick(){
        // With items listed, the activity opens filtered by LANCAMENTO dates from a computed start
        // up to today; with none, it opens with no extras.
        if(!adapter.isEmpty()){
            Transacao despesa  = (Despesa) adapter.getItem(adapter.getCount()-1);
            // For example, if the last item is due on the 12th of an earlier month, the range runs
            // from that 12th to today; if it is due this month, or the item is null, the range
            // starts on the 1st of this month.
            LocalDate firstDayOfMonth = LocalDate.now().withDayOfMonth(1);
            // Starts from the last listed item's date unless it falls in the current month
            LocalDate firstDay  = despesa != null && !despesa.getDataVencimentoDT().withDayOfMonth(1).isEqual(firstDayOfMonth)
                    ? despesa.getDataVencimentoDT() : firstDayOfMonth;

            DespesasActivity_.intentBuilder_(getContext())
                    .dataInicio(firstDay.toDate())
                    .dataFim(LocalDate.now().toDate())
                    .dataReferencia(Filtro.DataReferencia.LANCAMENTO)
                    .start();
        }else DespesasActivity_.intentBuilder_(getContext()).start();
    }

    /**
     * despesasList rebuilds its rows whenever the adapter reports a change to the observer it
     * registered in setAdapter.
     */
    public void setDespesas(List<Despesa> despesas){
        adapter.setItems(despesas);
    }
}
