/*
 * Preference screen for balance problems, with its title and XML resource given to
 * ConfiguracaoBaseActivity. Two preference keys open the expense or income list limited to
 * balance-problem entries. Any other key gets only the base class handling.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.os.Bundle;
import android.preference.Preference;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;

import org.joda.time.LocalDate;

public class ProblemasSaldoActivity extends ConfiguracaoBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreferenceSelected(Preference pref, String keyPref) {
        super.onPreferenceSelected(pref, keyPref);
        // Both lists open on the first day of the current month. For example, any day in a month
        // gives the first of that month, so the whole month is covered.
        switch (keyPref) {
            case "VER_DESPESAS":
                DespesasActivity_.intentBuilder(this)
                        .mesSelecionado(LocalDate.now().withDayOfMonth(1).toDate())
                        .filtrarProblemasSaldo(true)
                        .start();
                break;
            case "VER_RECEITAS":
                ReceitasActivity_.createIntent(this)
                        .mesSelecionado(LocalDate.now().withDayOfMonth(1).toDate())
                        .filtrarProblemasSaldo(true)
                        .start();
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.problemas_com_o_saldo;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.screen_problemas_saldo;
    }

    @Override
    protected String getScreenName() {
        return "ProblemasSaldoActivity";
    }
}
