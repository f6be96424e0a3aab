/*
 * Preference screen that ConfiguracaoBaseActivity builds from the resources returned here: the
 * configurar_tipos_importacoes XML, the tipos_importacoes title string and a fixed screen name.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.R;

import org.androidannotations.annotations.EActivity;

/**
 * Which kinds of bank messages (SMS and app notifications) are turned into transactions by the
 * automatic import; each kind is a switch of the preference screen.
 */
@SuppressLint("NewApi")
@EActivity
public class ConfigurarTiposImportacoesActivity extends ConfiguracaoBaseActivity {

    @Override
    protected int getPreferencesRes() {
        // Changing which kinds are offered means editing this XML resource, not this class.
        return R.xml.configurar_tipos_importacoes;
    }

    @Override
    protected int getTitleRes() {
        return R.string.tipos_importacoes;
    }

    @Override
    protected String getScreenName() {
        return "ConfigurarTiposImportacoesActivity";
    }
}
