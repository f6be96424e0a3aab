/*
 * Hosts the report screen. After the views are bound it hides the toolbar title, attaches a
 * RelatorioFragment to the container once, and fills a two-entry spinner whose position, kept in
 * tipoPesquisa, picks expenses or incomes. Each selection posts a TipoPesquisaChanged event on the
 * default EventBus and recolors both the activity and the fragment with the matching accent.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.adapter.TipoTransacaoAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.RelatorioFragment;
import cicero.minhasfinancas.fragment.menu.RelatorioFragment_;
import cicero.minhasfinancas.views.util.SpinnerManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("")
@EActivity
public class RelatorioActivity extends BaseDrawerActivity {
    // Spinner position: 0 = despesas, 1 = receitas
    @InstanceState
    int tipoPesquisa = 0;

    private RelatorioFragment fragment;

    @AfterViews
    protected void initViews() {
        initViewsInternal();
        setToolbarElevation(0f);

        // The result of getSupportActionBar() is checked for null before use, so a screen with none skips this
        // step.
        if (getSupportActionBar() != null) {
            getSupportActionBar()
                    .setDisplayShowTitleEnabled(false);
        }

        // A fragment that the FragmentManager restored into the container after re-creation is
        // reused, and a new one is added only when none is there, so the report is never added
        // twice.
        fragment = (RelatorioFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = RelatorioFragment_
                    .builder()
                    .build();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }

        // This has to come after fragment is assigned, because updateAccentColor calls into it.
        updateAccentColor();
        initSpinner();
    }

    @Override
    protected String getScreenName() {
        return "RelatorioActivity";
    }

    private void initSpinner() {
        // Entries are added in the order that the tipoPesquisa values assume, so the saved
        // position selects the same entry again.
        List<String> tiposTransacao = new ArrayList<>();
        tiposTransacao.add(getString(R.string.despesas));
        tiposTransacao.add(getString(R.string.receitas));
        TipoTransacaoAdapter tipoTransacaoAdapter = new TipoTransacaoAdapter(this,
                tiposTransacao);

        SpinnerManager<String> spinnerManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerTipo));
        spinnerManager.setAdapter(tipoTransacaoAdapter);
        spinnerManager.selectPosition(tipoPesquisa);
        spinnerManager.setListener(this::onTipoSelected);
    }

    private void onTipoSelected(int position, String name) {
        // Stored before the event and the recolor, so the listeners and updateAccentColor see the
        // new position.
        tipoPesquisa = position;
        invalidateOptionsMenu();
        EventBus.getDefault()
                .post(new TipoPesquisaChanged(tipoPesquisa));
        updateAccentColor();
    }

    private void updateAccentColor() {
        int accentColor;
        // Any value other than 0 takes the receitas accent.
        if (tipoPesquisa == 0) {
            accentColor = ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent);
        } else {
            accentColor = ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent);
        }
        applyThemeColor(accentColor);
        fragment.applyAccentColor(accentColor);
    }

    /**
     * Event carrying the newly selected spinner position in tipo.
     */
    public static class TipoPesquisaChanged {
        public final int tipo;

        public TipoPesquisaChanged(int tipo) {
            this.tipo = tipo;
        }
    }
}
