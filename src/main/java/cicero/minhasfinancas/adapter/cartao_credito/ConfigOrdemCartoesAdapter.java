/*
 * Supplies rows for a drag-to-reorder list of credit cards. The card list is handed to the drag
 * library's base adapter as its item list. Each bind reads the card at its current index and shows
 * its name and icon. Rows are identified by the card's entity id.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.views.row.ConfigOrdemCartaoViewHolder;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class ConfigOrdemCartoesAdapter
        extends DragItemAdapter<CartaoCredito, ConfigOrdemCartaoViewHolder> {

    private Context context;

    public ConfigOrdemCartoesAdapter(Context context, List<CartaoCredito> cartoes) {
        super();

        // Setting the list before the context field makes no difference, because context is read
        // only in onCreateViewHolder.
        setItemList(cartoes);

        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigOrdemCartaoViewHolder holder, int position) {
        // The base implementation runs before the card data is bound, so the library's own
        // per-holder setup is kept.
        super.onBindViewHolder(holder, position);

        CartaoCredito cartao = getItemList().get(position);

        holder.textView.setText(cartao.getNome());
        holder.image.setImageResource(cartao.getDisplayIconId());
        // The icon id is also stored as the image view's tag, so code holding the view can read
        // which drawable it shows.
        holder.image.setTag(cartao.getDisplayIconId());
    }

    /**
     * Stable ids come from getEntityId(), so two cards with the same value would confuse drag
     * tracking.
     */
    @Override
    public long getUniqueItemId(int position) {
        CartaoCredito cartao = getItemList().get(position);
        return cartao.getEntityId();
    }

    @NonNull
    @Override
    public ConfigOrdemCartaoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView adds the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_config_ordem_cartao, parent, false);
        ConfigOrdemCartaoViewHolder holder = new ConfigOrdemCartaoViewHolder(view);

        return holder;
    }
}
