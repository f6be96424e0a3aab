/*
 * Feeds a drag-to-reorder list of accounts, with each row showing the account's description and
 * its icon. The list given to the constructor becomes the adapter's item list through setItemList.
 * The drag library follows rows by account id while they move.
 */
package cicero.minhasfinancas.adapter.contas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.views.row.ConfigOrdemContaViewHolder;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class ConfigOrdemContasAdapter extends DragItemAdapter<Conta, ConfigOrdemContaViewHolder> {

    private Context context;

    public ConfigOrdemContasAdapter(Context context, List<Conta> contas) {
        setItemList(contas);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigOrdemContaViewHolder holder, int position) {
        // The library's own binding runs first, before the row's text and icon are set.
        super.onBindViewHolder(holder, position);

        Conta conta = getItemList().get(position);
        holder.textView.setText(conta.getDescricao());
        holder.image.setImageResource(conta.getImagem().getIconRes());

        // The icon resource id is also kept as the view's tag, so code holding only the view can
        // tell which icon it shows.
        holder.image.setTag(conta.getImagem().getIconRes());
    }

    @Override
    public long getUniqueItemId(int position) {
        Conta conta = getItemList().get(position);
        // Ids must be unique per account for the drag list to tell rows apart as they move.
        return conta.getId();
    }

    @NonNull
    @Override
    public ConfigOrdemContaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because the recycler
        // attaches the view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.row_config_ordem_conta, parent, false);
        return new ConfigOrdemContaViewHolder(root);
    }
}
