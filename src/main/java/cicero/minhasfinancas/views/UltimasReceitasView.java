/*
 * A card that shows recent income entries in a ViewGroupDynamic backed by a ReceitasSimpleAdapter,
 * with a menu for picking how many to show. setUpViews builds the empty adapter and checks the
 * option matching the count saved under ULTIMAS_RECEITAS. Picking an option saves the new count
 * and sends a transaction-saved broadcast. setReceitas is the only way items arrive, and it needs
 * setUpViews to have run. The expand button opens ReceitasActivity_ with a date range derived from
 * the last listed entry, or with no range when nothing is listed.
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
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.adapter.receitas.ReceitasSimpleAdapter;
import cicero.minhasfinancas.entity.Receita;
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

@EViewGroup(R.layout.view_card_ultimas_receitas)
public class UltimasReceitasView extends FrameLayout{

    @ViewById(R.id.viewGroupReceitas) ViewGroupDynamic receitasList;
    @ViewById(R.id.buttonOptions) ButtonNavigationMore optionsButton;

    /**
     * Null until setUpViews creates it; setReceitas and onExpandClick both rely on it existing.
     */
    private ReceitasSimpleAdapter adapter;

    public UltimasReceitasView(@NonNull Context context) {
        super(context);
    }

    public UltimasReceitasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimasReceitasView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the picked item checked and clears the other two explicitly, saving 5, 10 or 15 under
     * ULTIMAS_RECEITAS. Any other id is still checked and still broadcasts, but saves nothing.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        menuItem.setChecked(true);
        switch (menuItem.getItemId()){
            case R.id.ultimos_5:
                optionsButton.findMenuItem(R.id.ultimos_10).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_15).setChecked(false);
                Prefs.putInt("ULTIMAS_RECEITAS", 5);
                break;
            case R.id.ultimos_10:
                optionsButton.findMenuItem(R.id.ultimos_5).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_15).setChecked(false);
                Prefs.putInt("ULTIMAS_RECEITAS", 10);
                break;
            case R.id.ultimos_15:
                optionsButton.findMenuItem(R.id.ultimos_5).setChecked(false);
                optionsButton.findMenuItem(R.id.ultimos_10).setChecked(false);
                Prefs.putInt("ULTIMAS_RECEITAS", 15);
                break;
        }

        // This view does not reload itself here; its list changes only through a later setReceitas
        // call. The null-argument broadcast goes out after the preference is saved.
        BroadcastManager.getInstance().sendTransactionSaved(null);
        return true;
    }

    @SuppressLint("RestrictedApi")
    @AfterViews
    @UiThread
    void setUpViews(){
        adapter = new ReceitasSimpleAdapter(getContext(), new ArrayList<>());
        receitasList.setEnabledSeparator(false);
        receitasList.setAdapter(adapter);

        // Defaults to 5 if no value is saved; a saved value other than 5, 10 or 15 leaves every
        // option unchecked.
        int lastReceitas = Prefs.getInt("ULTIMAS_RECEITAS", 5);

        optionsButton.findMenuItem(R.id.ultimos_5).setChecked(lastReceitas == 5);
        optionsButton.findMenuItem(R.id.ultimos_10).setChecked(lastReceitas == 10);
        optionsButton.findMenuItem(R.id.ultimos_15).setChecked(lastReceitas == 15);
        optionsButton.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    @Click(R.id.buttonExpand)
    void onExpandClick(){
        // A non-empty list opens the activity filtered by LANCAMENTO dates from a computed start
        // up to today; an empty one opens it without extras.
        if(!adapter.isEmpty()){
            Transacao receita  = (Receita) adapter.getItem(adapter.getCount()-1);
            // Example: a last entry due on the 5th of an earlier month gives a range from that 5th
            // to today; a last entry due this month, or a null one, gives a range from the 1st of
            // this month.
            LocalDate firstDayOfMonth = LocalDate.now().withDayOfMonth(1);
            // Starts from the last listed item's date unless it falls in the current month
            LocalDate firstDay  = receita != null && !receita.getDataVencimentoDT().withDayOfMonth(1).isEqual(firstDayOfMonth)
                    ? receita.getDataVencimentoDT() : firstDayOfMonth;

            ReceitasActivity_.createIntent(getContext())
                    .dataInicio(firstDay.toDate())
                    .dataFim(LocalDate.now().toDate())
                    .dataReferencia(Filtro.DataReferencia.LANCAMENTO)
                    .start();
        }else ReceitasActivity_.createIntent(getContext()).start();
    }

    /**
     * receitasList redraws its rows whenever the adapter notifies the observer registered on it in
     * setAdapter.
     */
    public void setReceitas(List<Receita> receitas) {
        adapter.setItems(receitas);
    }
}
