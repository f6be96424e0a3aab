/*
 * Transparent screen that asks for default account, category, subcategory and card for travel mode
 * and stores the picks in preferences. Without local-state access it shows the premium dialog and
 * finishes as canceled. Otherwise it shows the travel-mode sheet, and the result receiver saves
 * the chosen ids, sets the activity result and finishes.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.selecao.DialogModoViagemCategoriasFragment;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EActivity;

@EActivity
public class ShowConfigurarModoViagemActivity extends BaseActivity {

    /**
     * Both branches end in finish, so this activity lives only as long as the sheet. A field the
     * sheet left empty is stored as -1 rather than kept from before, so an older value is cleared.
     */
    private ResultReceiverIon resultReceiver = new ResultReceiverIon((receiver, resultCode, resultData, onSuccess) -> {
        if (onSuccess) {
            Conta contaSelecionada = (Conta) resultData.get("conta");
            CategoriaDespesa categoriaSelecionada = (CategoriaDespesa) resultData.get("categoria");
            SubcategoriaDespesa subcategoriaSelecionada = (SubcategoriaDespesa) resultData.get("subcat");
            CartaoCredito cartaoSelecionado = (CartaoCredito) resultData.get("cartao");

            if (contaSelecionada != null) {
                // The account id is stored with putLong and the other three keys with putInt.
                // Readers must use the matching getter type for each key.
                Prefs.putLong("modo_viagem_conta", contaSelecionada.getId());
            } else {
                Prefs.putLong("modo_viagem_conta", -1L);
            }
            if (categoriaSelecionada != null) {
                Prefs.putInt("modo_viagem_cat", categoriaSelecionada.getId());
            } else {
                Prefs.putInt("modo_viagem_cat", -1);
            }
            if (subcategoriaSelecionada != null) {
                Prefs.putInt("modo_viagem_subcat", subcategoriaSelecionada.getId());
            } else {
                Prefs.putInt("modo_viagem_subcat", -1);
            }
            if (cartaoSelecionado != null) {
                // The card value stored is its id, like the other keys.
                Prefs.putInt("modo_viagem_cartao", cartaoSelecionado.getId());
            } else {
                Prefs.putInt("modo_viagem_cartao", -1);
            }
            // RESULT_OK is set before finish so the caller receives it.
            setResult(RESULT_OK);
        } else {
            // canceled
            setResult(RESULT_CANCELED);
        }
        finish();
    });

    @Override
    protected int getThemeRes() {
        // The transparent theme leaves only the dialog or sheet visible over the calling screen.
        return R.style.AppTheme_Transparent;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transparent_Dark;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        VersaoPremiumDialog dialog = VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration);
        // The canceled result is set before the dialog appears, so dismissing it returns
        // RESULT_CANCELED. The return keeps the travel-mode sheet from opening behind it.
        if (!FeaturesAccess.hasLocalStateAccess()) {
            setResult(RESULT_CANCELED);
            // The activity ends only when the premium dialog reports back through its listener.
            dialog.setDialogListener(this::finish);
            dialog.showDialog(getSupportFragmentManager());
            return;
        }

        // Looks up a sheet already shown under the tag "modo_viagem" and gives it the receiver. A
        // new sheet is created only when none is found, so a sheet that survived recreation is not
        // shown twice.
        DialogModoViagemCategoriasFragment dialogModoViagemCategorias = (DialogModoViagemCategoriasFragment) findBottomSheetDialog("modo_viagem", resultReceiver);
        if (dialogModoViagemCategorias == null) {
            DialogModoViagemCategoriasFragment.newInstance(resultReceiver).show(getSupportFragmentManager(), "modo_viagem");
        }
    }

    @Override
    protected String getScreenName() {
        return "ShowConfigurarModoViagemActivity";
    }
}
