/*
 * Base for screens with a floating-button menu that creates accounts and transactions. onCreate
 * sets the layout only when getLayoutResId gives a positive id, and subscribes to the save and
 * delete broadcasts for transactions, accounts and credit cards. Each of those broadcasts reaches
 * onBroadcastReceived, which calls reloadData and then refreshView. Once the views are bound,
 * afterViews runs setupContent, setupFab and onLayoutReady in that order. The nova methods open
 * the creation screens with the current account attached when there is one, and the Clicked
 * variants close the menu first.
 */
package cicero.minhasfinancas.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.NovaContaActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

/**
 * Tela com o botão flutuante que abre o menu de novas transações (conta, receita, despesa,
 * despesa no cartão e transferência). Os lançamentos novos já vêm com a conta da tela
 * ({@link #getContaAtual()}). A tela recarrega quando uma transação ou conta é salva ou excluída.
 */
public abstract class BaseAddTransacaoActivity extends BaseActivity {

    /**
     * Both are assigned by a subclass and either may stay null; setupFab and the menu checks allow
     * for that.
     */
    protected MfFloatingActionButton fab;
    protected FABRevealMenu fabMenu;

    /**
     * Layout da tela; -1 quando a subclasse gerada já define o layout
     */
    protected int getLayoutResId() {
        return -1;
    }

    protected int getThemeNormal() {
        return R.style.AppTheme_NoActionBar_Normal;
    }

    protected int getThemeDark() {
        return R.style.AppTheme_NoActionBar_Normal_Dark;
    }

    /**
     * Cor do botão flutuante; -1 usa a cor do tema
     */
    protected int getDefaultColor() {
        return -1;
    }

    /**
     * Conta da tela, usada nos novos lançamentos; null quando não há
     */
    @Nullable
    protected Conta getContaAtual() {
        return null;
    }

    @Override
    protected int getThemeRes() {
        // Themes come from overridable getters, so a subclass can change them without overriding
        // getThemeRes.
        return getThemeNormal();
    }

    @Override
    protected int getDarkThemeRes() {
        return getThemeDark();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a positive id is applied; the default of -1 skips this and leaves the layout to the
        // subclass.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId());
        }
        // Any of these six actions triggers a reload through onBroadcastReceived.
        registerBroadcastReceiver("BROADCAST_TRANSACAO_SALVA", "BROADCAST_TRANSACAO_EXCLUIDA",
                "BROADCAST_CONTA_SALVA", "BROADCAST_CONTA_EXCLUIDA",
                "BROADCAST_CARTAO_CREDITO_SALVO", "BROADCAST_CARTAO_CREDITO_EXCLUIDO");
    }

    /**
     * Chamado pela subclasse gerada depois que as views foram ligadas
     */
    protected void afterViews() {
        // The order matters: the toolbar is set up before the button is tinted and anchored, and
        // onLayoutReady runs only after both are done.
        setupContent();
        setupFab();
        onLayoutReady();
    }

    /**
     * Monta o conteúdo da tela (toolbar e fragments)
     */
    protected void setupContent() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setupFab() {
        if (fab == null) {
            return;
        }
        // The button is tinted only when a subclass returns a color other than -1; otherwise it
        // keeps the theme color.
        if (getDefaultColor() != -1) {
            fab.setColorTint(getDefaultColor());
        }
        if (fabMenu != null) {
            // Anchoring the menu to the button makes the button open it.
            fabMenu.bindAnchorView(fab);
        }
    }

    protected void onLayoutReady() {
    }

    /**
     * Recarrega os dados da tela
     */
    protected void reloadData() {
        refreshView();
    }

    protected void refreshView() {
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Every received broadcast triggers a reload, whatever its action.
        super.onBroadcastReceived(intent);
        reloadData();
    }

    @Override
    protected void onFileSaved(DocumentFile file) {
        super.onFileSaved(file);
        // Saved export files are forwarded to onFileSelected, which subclasses override.
        onFileSelected(file);
    }

    /**
     * Arquivo escolhido para salvar uma exportação
     */
    protected void onFileSelected(DocumentFile file) {
    }

    protected void closeFabMenu() {
        if (fabMenu != null && fabMenu.isShowing()) {
            fabMenu.closeMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and stops there; only a second press leaves the screen.
        if (fabMenu != null && fabMenu.isShowing()) {
            fabMenu.closeMenu();
            return;
        }
        super.onBackPressed();
    }

    /* ******************************************************************************
     * Novas transações
     * ******************************************************************************/

    public void novaConta() {
        startActivity(new Intent(this, NovaContaActivity_.class));
    }

    public void novaReceita() {
        Intent intent = new Intent(this, NovaReceitaActivity_.class);
        if (getContaAtual() != null) {
            // The screen's account is passed under "mConta" so the new entry starts with it;
            // without an account the extra is left out.
            intent.putExtra("mConta", getContaAtual());
        }
        startActivity(intent);
    }

    public void novaDespesa() {
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        if (getContaAtual() != null) {
            intent.putExtra("mConta", getContaAtual());
        }
        startActivity(intent);
    }

    public void novaDespesaCartao() {
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        // Same "NewGasto" marker as novaDespesa; this flag marks the card variant, and no account
        // is passed.
        intent.putExtra("despesa_cartao", true);
        startActivity(intent);
    }

    public void novaTransferencia() {
        Intent intent = new Intent(this, NovaTransferenciaActivity_.class);
        if (getContaAtual() != null) {
            // For transfers, the screen's account is passed as the source under "mContaOrigem".
            intent.putExtra("mContaOrigem", getContaAtual());
        }
        startActivity(intent);
    }

    protected void novaContaClicked() {
        // The menu is closed before leaving so it is not still open when the user comes back.
        closeFabMenu();
        novaConta();
    }

    protected void novaReceitaClicked() {
        closeFabMenu();
        novaReceita();
    }

    protected void novaDespesaClicked() {
        closeFabMenu();
        novaDespesa();
    }

    protected void novaDespesaCartaoClicked() {
        closeFabMenu();
        novaDespesaCartao();
    }

    protected void novaTransferenciaClicked() {
        closeFabMenu();
        novaTransferencia();
    }
}
