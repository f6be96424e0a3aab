/*
 * Drives a draggable list of MenuTransacoes, showing each entry's title in a
 * MenuTransacaoViewHolder inflated from row_config_menu_transacoes. The list given to the
 * constructor becomes the adapter's item list, and each item's own id serves as its unique id
 * while rows are moved.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.system.MenuTransacoes;
import cicero.minhasfinancas.views.row.MenuTransacaoViewHolder;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class MenuTransacoesConfigAdapter extends DragItemAdapter<MenuTransacoes, MenuTransacaoViewHolder> {

    private Context context;

    public MenuTransacoesConfigAdapter(Context context, List<MenuTransacoes> items) {
        setItemList(items);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MenuTransacaoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MenuTransacoes menu = getItemList().get(position);
        holder.titleView.setText(menu.getTitle());
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids should be distinct across the list, since the adapter uses them to tell rows apart
        // while they are dragged.
        return getItemList().get(position).getId();
    }

    @Override
    public MenuTransacaoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since the list attaches
        // holders itself.
        return new MenuTransacaoViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.row_config_menu_transacoes, parent, false));
    }
}
