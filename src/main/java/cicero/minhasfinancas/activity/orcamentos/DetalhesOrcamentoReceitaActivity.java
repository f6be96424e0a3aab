package cicero.minhasfinancas.activity.orcamentos;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.Orcamento;

import org.androidannotations.annotations.EActivity;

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

    // Dark counterpart of getThemeRes; both return income styles.
    @Override
    protected int getDarkThemeRes() {
        return cicero.minhasfinancas.R.style.AppTheme_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return cicero.minhasfinancas.R.style.AppTheme_Receitas;
    }
}
