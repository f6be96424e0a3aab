/*
 * Lets the user edit the goal value of a budget and save it. onCreate builds the dialog from its
 * layout, takes the Orcamento from the arguments, prefills the value field and chooses which
 * alert, if any, to show. When the positive action is checked, isPositiveBlocked copies the typed
 * value into that Orcamento and writes it through Orcamentos. The three fields are set in onCreate
 * and read in isPositiveBlocked, so onCreate must run first.
 */
package cicero.minhasfinancas.dialog.orcamento;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;

import org.joda.time.LocalDate;

/**
 * Dialog para definir/editar valor de meta do orçamento.
 */
public class DialogValorMetaOrcamento extends DialogFragmentBase {
    /** Orçamento a ser editado. */
    private Orcamento orcamento;

    /** Editor do valor da meta. */
    private MfEditText valorEditText;

    /** Checkbox 'Apenas este mês' */
    private CheckBox apenasEsteMesCheck;

    /**
     * The database write happens before the base result is returned, so it runs whether or not the
     * base then reports the button as blocked.
     */
    @Override
    public boolean isPositiveBlocked() {
        this.orcamento.setMeta(valorEditText.getValor());

        // altera no banco de dados
        Orcamentos daoOrcamentos = new Orcamentos();
        // Passes today's date as the reference and the "only this month" checkbox state to the DAO
        // update.
        daoOrcamentos.updateWithNextMonth(this.orcamento, LocalDate.now(), apenasEsteMesCheck.isChecked());
        // A new DAO is created for each save and disposed right after its single update.
        daoOrcamentos.dispose();

        return super.isPositiveBlocked();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        this.attachViewBuilder = new AttachViewDialogBuilder(getContext(), R.layout.dialog_definir_valor_meta_orcamento,
                getString(R.string.editar_orcamento), getString(R.string.definir_meta_categoria_tip),
                getString(R.string.btn_save), getString(R.string.btn_cancel), false);

        // The "orcamento" argument is required: the lines below call methods on it, so a missing
        // key ends in a NullPointerException.
        this.orcamento = (Orcamento) getArguments().get("orcamento");

        this.valorEditText = (MfEditText) findView(R.id.editTextValor);
        this.valorEditText.setValor(orcamento.getMeta());

        this.apenasEsteMesCheck = (CheckBox) findView(R.id.checkApenasEsteMes);

        // At most one alert is shown. A general budget (negative category id together with
        // somarTodos) takes precedence over one that sums subcategories; when neither case
        // applies, the notification view is hidden.
        NotificationView nvAlerta = (NotificationView) findView(R.id.nvAlerta);

        // verifica se trata de um orçamento geral/meta total
        if (orcamento.isIdCategoriaNegativo() && orcamento.isSomarTodos())
            nvAlerta.setTextNotification(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
        // verifica se soma subcategorias
        else if (orcamento.isSomarSubcategorias())
            nvAlerta.setTextNotification(R.string.alerta_desmarcar_orcamento_somar_sub);
        else
            nvAlerta.setVisibility(View.GONE);
    }
}
