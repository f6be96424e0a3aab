/*
 * Row for an archived account: bind shows its icon, formatted description and category name, opens
 * the bank app when the icon is tapped, and wires the restore button. Restoring runs on a new
 * thread, where a Contas DAO restores the account by id and is disposed, the item's deletion date
 * is cleared and a refresh event is posted on the default EventBus.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.adapter.contas.ContasArquivadasAdaper;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
@EViewGroup
public class ContaArquivadaRowView
        extends RowView<Conta>
{
    @ViewById
    CircleImageView image;
    @ViewById
    TextView descriptionText;
    @ViewById
    TextView categoryText;
    @ViewById
    View restoreButton;

    public ContaArquivadaRowView(Context context) {
        super(context);
    }

    private void onIconClick(Conta item, View view) {
        ContaUtil.openBankApp(getContext(), item.getImagem());
    }

    @Override
    public void bind(Conta item, int position) {
        super.bind(item, position);

        image.setOnClickListener(
                view -> onIconClick(item, view));

        descriptionText.setText(
                UIUtils.formatDescription(
                        item.getDescricao()));

        image.setImageResource(item.getImagem().getIconRes());
        categoryText.setText(item.getCategoria().getNome());

        // Each click starts a separate thread. The event is posted only after restaurarConta and
        // dispose have returned, so subscribers hear of the restore after it has been written.
        restoreButton.setOnClickListener(view -> new Thread(() -> {
            Contas daoConta = new Contas();
            daoConta.restaurarConta(item.getId());
            daoConta.dispose();

            item.clearDataExclusao();

            EventBus.getDefault().post(new ContasArquivadasAdaper.OnRefreshAdapterEvent());

        }).start());

    }

}
