/*
 * Renders one pending-transaction alert. bindAlert picks a singular, dual or counted message by
 * transaction type and formats it with the amount as HTML. It also attaches a button action that
 * opens the matching list, filtered to pending entries for today, and lays out the group's icons
 * as a slightly overlapping row. The view fields are filled by the AndroidAnnotations subclass
 * after inflation, which also calls applyTypeface, so bindAlert must only be called once those
 * fields are set.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciasActivity_;
import cicero.minhasfinancas.entity.system.TransacaoAlert;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;

import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_transacao_alerta_card)
public class TransacaoAlertCard extends FrameLayout {

    @ViewById(R.id.textAlertMsg)
    TextView messageView;
    @ViewById(R.id.containerContas)
    LinearLayout contasContainer;
    @ViewById(R.id.buttonVerificar)
    MaterialButton verifyButton;

    public TransacaoAlertCard(Context context) {
        super(context);
    }

    public TransacaoAlertCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransacaoAlertCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a 38dp square circular icon; the offset is applied as translationX, so it moves the
     * drawing without changing the positions the LinearLayout measures.
     */
    private CircleImageView createOverlapIcon(@DrawableRes int resource, int leftMargin) {
        int size = UIUtils.dpToPx(getContext(), 38);

        CircleImageView iconImageView;
        iconImageView = new CircleImageView(getContext());
        iconImageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        iconImageView.setTranslationX(leftMargin);
        iconImageView.setImageResource(resource);

        return iconImageView;
    }

    private void populateIcons(List<Integer> idIcons) {
        // Cleared first so that rebinding a card replaces its icons instead of appending to them.
        contasContainer.removeAllViews();

        int widthOriginal = UIUtils.dpToPx(getContext(), 8);

        for (int i = 0; i < idIcons.size(); i++) {
            // The offset is (1 - i) times 8dp: i=0 shifts right 8dp, i=1 stays, i=2 shifts left
            // 8dp. With 38dp icons laid out at 0, 38 and 76dp, they draw at 8, 38 and 68dp, so
            // each neighbouring pair overlaps by 8dp.
            CircleImageView iconImageView = createOverlapIcon(idIcons.get(i), ((i - 1) * widthOriginal) * -1);
            contasContainer.addView(iconImageView);
        }
    }

    /**
     * Runs only after the view fields are bound, since it touches verifyButton.
     */
    @AfterViews
    void applyTypeface() {
        verifyButton.setTypeface(FontUtils.getMediumFont(getContext()));
    }

    public void bindAlert(TransacaoAlert item) {

        String text;

        switch (item.getType()) {
            case EXPENSE:

                if (item.getQuantity() == 1) {
                    text = getContext().getString(R.string.uma_despesa_pendente);
                } else if (item.getQuantity() == 2) {
                    text = getContext().getString(R.string.duas_despesas_pendentes);
                } else {
                    // Counts other than 1 and 2 are prefixed to the lower-cased plural, e.g. 5
                    // gives "5 " followed by that string; 0 and negative counts also land here.
                    text = item.getQuantity() + " " + getContext().getString(R.string.despesas_pendentes).toLowerCase();
                }

                // The listener is replaced on each bind, so a reused card opens the list for its
                // current type.
                verifyButton.setOnClickListener(this::openExpenses);
                break;
            case INCOME:

                if (item.getQuantity() == 1) {
                    text = getContext().getString(R.string.uma_receita_pendente);
                } else if (item.getQuantity() == 2) {
                    text = getContext().getString(R.string.duas_receitas_pendentes);
                } else {
                    text = item.getQuantity() + " " + getContext().getString(R.string.receitas_pendentes).toLowerCase();
                }

                verifyButton.setOnClickListener(this::openIncomes);
                break;

            // TRANSFER shares its branch with any other type.
            case TRANSFER:
            default:

                if (item.getQuantity() == 1) {
                    text = getContext().getString(R.string.uma_transferencia_pendente);
                } else if (item.getQuantity() == 2) {
                    text = getContext().getString(R.string.duas_transferencias_pendentes);
                } else {
                    text = item.getQuantity() + " " + getContext().getString(R.string.transferencias_pendentes).toLowerCase();
                }

                verifyButton.setOnClickListener(this::openTransfers);
                break;

        }

        // The wording and the formatted amount fill the string resource's placeholders, and the
        // result is parsed as HTML so that markup in that resource is rendered.
        messageView.setText(Html.fromHtml(getContext().getString(R.string.voc_tem_x_transacoes_no_total_de_y, text, NumberUtil.formatCurrency(item.getAmount()))));

        populateIcons(item.getIds());
    }

    private void openExpenses(View view) {
        // Opens the expense list at today's date with pending entries shown; the other two open
        // methods do the same for incomes and transfers.
        DespesasActivity_.intentBuilder(getContext())
                .referenceDate(App.getInstance().getToday().toDate())
                .showPending(true)
                .start();
    }

    private void openIncomes(View view) {
        ReceitasActivity_.createIntent(getContext())
                .referenceDate(App.getInstance().getToday().toDate())
                .showPending(true)
                .start();
    }

    private void openTransfers(View view) {
        TransferenciasActivity_.intentBuilder(getContext())
                .referenceDate(App.getInstance().getToday().toDate())
                .showPending(true)
                .start();
    }

}
