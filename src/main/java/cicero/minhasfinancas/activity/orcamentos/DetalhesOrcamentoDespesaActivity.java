/*
 * Budget-detail screen for the expense type. It fixes the budget type to DESPESA and supplies its
 * activity name and the expense light and dark styles; everything else is left to
 * BaseDetalhesOrcamentoActivity.
 */
package cicero.minhasfinancas.activity.orcamentos;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.Orcamento;

import org.androidannotations.annotations.EActivity;

/**
 * DetalhesOrcamentoDespesaActivity_ extends this class and adds the intent extras, the view
 * binding and the thread switching.
 */
@SuppressLint({})
@EActivity
public class DetalhesOrcamentoDespesaActivity extends BaseDetalhesOrcamentoActivity {

    @NonNull
    @Override
    public Orcamento.Tipo getTipo() {
        return Orcamento.Tipo.DESPESA;
    }

    @Override
    protected String getActivityName() {
        return "DetalhesOrcamentoDespesaActivity";
    }

    // ThemeApplication.applyTheme uses this instead of getThemeRes when the dark theme is on;
    // both return expense styles.
    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }
}
