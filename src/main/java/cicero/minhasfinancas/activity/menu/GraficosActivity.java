/*
 * Shows the charts screen inside the drawer layout, hosting one GraficosFragment and a spinner
 * that picks expenses, income or accounts. The spinner position is stored under "pos_chart_menu"
 * and mapped to a TipoTransacao. That type is pushed to the fragment and picks the accent color.
 * Back presses are offered to the fragment first.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.adapter.TipoTransacaoAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.enums.TipoTransacao;
import cicero.minhasfinancas.fragment.menu.GraficosFragment;
import cicero.minhasfinancas.fragment.menu.GraficosFragment_;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@SuppressLint("NonConstantResourceId")
@EActivity
public class GraficosActivity extends BaseDrawerActivity {

    @Override
    protected int getTitleRes() {
        return R.string.graficos;
    }

    @Override
    protected String getTagName() {
        return "GraficosActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Contas;
    }

    /**
     * Runs once the views are bound; the fragment lookup and the spinner setup depend on
     * R.id.container and R.id.spinnerTipoGrafico being in the layout.
     */
    @AfterViews
    void setUpViews() {
        initViews();

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (ThemeApplication.isDarkTheme()) {
            // Hide shadow view
            hideShadowView();

            // Card Background
            UIUtils.applyBackgroundColor(this, R.color.card_background_dark);
        }

        // Get fragment
        fragment = (GraficosFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation, the fragment manager already holds the fragment, so a new one is built
        // and committed only when none is found, which avoids a second copy.
        if (fragment == null) {
            fragment = GraficosFragment_.builder().build();

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.container, fragment);
            trans.commit();
        }

        // Item order must match the position mapping used below and in onChartTypeSelected: 0 is
        // expenses, 1 is income, 2 is accounts.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.despesas));
        items.add(getString(R.string.receitas));
        items.add(getString(R.string.contas));

        int pos = Prefs.getInt("pos_chart_menu", 0);

        // Get charts by cat
        TipoTransacao typeToShow = pos == 0 ? TipoTransacao.DESPESA : pos == 1 ? TipoTransacao.RECEITA : TipoTransacao.CONTA;
        applyChartAccent(typeToShow);

        TipoTransacaoAdapter adapter = new TipoTransacaoAdapter(this, items);
        SpinnerManager<String> spinner = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerTipoGrafico));
        spinner.setAdapter(adapter);
        spinner.selectPosition(pos);
        spinner.setListener(this::onChartTypeSelected);
    }

    private void onChartTypeSelected(int position, String item) {
        // The position is stored before the fragment check, so the choice is restored next time
        // even if no fragment is attached.
        Prefs.putInt("pos_chart_menu", position);

        // Get charts by cat
        if (fragment != null) {
            TipoTransacao typeToShow = position == 0 ? TipoTransacao.DESPESA : position == 1 ? TipoTransacao.RECEITA : TipoTransacao.CONTA;
            fragment.setTransactionType(typeToShow);
            applyChartAccent(typeToShow);
        }
    }

    private void applyChartAccent(TipoTransacao type) {
        // Expenses and income use their own theme attributes, while accounts reuse the floating
        // action button tint.
        setAccentColor(type == TipoTransacao.DESPESA
                ? ThemeApplication.getColorFromAttr(this, R.attr.despesasColorAccent) : type == TipoTransacao.RECEITA
                ? ThemeApplication.getColorFromAttr(this, R.attr.receitasColorAccent)
                : ThemeApplication.getColorFromAttr(this, R.attr.fabMainBackgroundTint));
    }

    private GraficosFragment fragment;

    @Override
    public void onBackPressed() {
        // When canRestoreState returns true, the press is consumed and the activity stays open.
        if (fragment != null && fragment.canRestoreState())
           return;

        super.onBackPressed();
    }
}
