/*
 * Adapts a list of accounts to card rows that show balances. A tap opens the account's statement
 * and a long press opens its details, both for a shared reference date. That date starts as today
 * and setReferenceDate replaces it. The simplified flag is passed to each row's bindWithBalance.
 */
package cicero.minhasfinancas.adapter.contas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity_;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.row.ContaCardRowView;
import cicero.minhasfinancas.views.row.ContaCardRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

import org.joda.time.LocalDate;

public class CardContasAdapter extends BaseAdapterIon<Conta> {

    private LocalDate referenceDate;
    private boolean simplified;


    public CardContasAdapter(@NonNull Context context, @NonNull List<Conta> objects) {
        super(context, -1, objects);
        referenceDate = LocalDate.now();
    }

    /**
     * Reads referenceDate when the tap happens, so a date set after the row was bound still
     * applies.
     */
    private void openExtrato(Conta conta, View v) {
        ExtratoContaActivity_.intentFromContext(getContext())
                .withConta(conta)
                .withData(referenceDate)
                .start();
    }

    private boolean openDetalhes(Conta conta, View v) {
        ContaDetalhesCoolActivity_.createIntentBuilder(getContext())
                .conta(conta)
                .data(referenceDate)
                .start();

        UIUtils.vibrate();
        // Returning true marks the long press as handled, so Android does not also deliver it as a
        // click.
        return true;
    }

    public boolean isSimplified() {
        return simplified;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        Conta conta = getItem(position);
        ContaCardRowView rowView;
        if (convertView == null) {
            rowView = ContaCardRowView_.build(getContext());
        } else {
            rowView = (ContaCardRowView) RowView.fromView(convertView);
        }
        rowView.bindWithBalance(conta, position, isSimplified());
        // Listeners are set on every bind, because a recycled row would otherwise keep opening the
        // account it showed before.
        rowView.setOnClickListener(v -> openExtrato(conta, v));
        rowView.setOnLongClickListener(v -> openDetalhes(conta, v));
        return rowView;
    }

    /**
     * Takes effect only as rows are next bound; this setter does not refresh the list itself.
     */
    public void setSimplified(boolean simplified) {
        this.simplified = simplified;
    }

    public void setReferenceDate(LocalDate referenceDate) {
        this.referenceDate = referenceDate;
    }
}
