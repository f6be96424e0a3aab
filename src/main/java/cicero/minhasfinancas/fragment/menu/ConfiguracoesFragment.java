/*
 * Settings menu in which each row launches one settings activity. Every click handler goes through
 * open, so all rows share the same detach check and the same kind of plain explicit Intent.
 */
package cicero.minhasfinancas.fragment.menu;

import android.content.Intent;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesBackupActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesCartoesCreditoActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesContasActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesCustomizarActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesDespesaActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesImportarSMSActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesMaisActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesReceitasActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesSegurancaActivity;
import cicero.minhasfinancas.fragment.FragmentMF;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * Settings hub: each row opens the settings screen of its area.
 */
@EFragment(R.layout.fragment_configuracoes_menu)
public class ConfiguracoesFragment extends FragmentMF {

    /**
     * Ignores the click when the fragment has no host activity, because there is no context to
     * start from. Otherwise it starts the given activity class with no extras.
     */
    private void open(Class<?> activityClass) {
        if (getActivity() == null)
            return;

        startActivity(new Intent(getActivity(), activityClass));
    }

    /**
     * The subclass attaches this handler to the view whose id matches the method name. If the
     * layout lacks that id, the row simply has no handler.
     */
    @Click
    void configCustomizar() {
        open(ConfiguracoesCustomizarActivity.class);
    }

    @Click
    void configContas() {
        open(ConfiguracoesContasActivity.class);
    }

    @Click
    void configCartoes() {
        open(ConfiguracoesCartoesCreditoActivity.class);
    }

    @Click
    void configDespesas() {
        open(ConfiguracoesDespesaActivity.class);
    }

    @Click
    void configReceitas() {
        open(ConfiguracoesReceitasActivity.class);
    }

    /**
     * Opens security settings, such as access protection, through the same open path as every
     * other row.
     */
    @Click
    void configImportarSms() {
        open(ConfiguracoesImportarSMSActivity.class);
    }

    @Click
    void configSeguranca() {
        open(ConfiguracoesSegurancaActivity.class);
    }

    /**
     * Opens the backup settings screen, using the same detach check as the other rows.
     */
    @Click
    void configBackup() {
        open(ConfiguracoesBackupActivity.class);
    }

    @Click
    void configMais() {
        open(ConfiguracoesMaisActivity.class);
    }
}
