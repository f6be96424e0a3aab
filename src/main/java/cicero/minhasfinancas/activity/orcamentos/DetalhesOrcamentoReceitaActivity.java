/*
 * Budget-detail screen for the income type. It returns RECEITA as the budget type, its own
 * activity name and the income light and dark styles, and leaves all behaviour to
 * BaseDetalhesOrcamentoActivity.
 */
package cicero.minhasfinancas.activity.orcamentos;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.Orcamento;

import org.androidannotations.annotations.EActivity;

/**
 * DetalhesOrcamentoReceitaActivity_ extends this class and supplies the intent extras, the view
 * binding and the thread switching.
 */
@SuppressLint({})
@EActivity
public class DetalhesOrcamentoReceitaActivity extends BaseDetalhesOrcamentoActivity {

    @NonNull
    @Override
    public Orcamento.Tipo getTipo() {
        return Orcamento.Tipo.RECEITA;
    }

    @Override
    protected String getActivityName() {
        return "DetalhesOrcamentoReceitaActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }
}
