/*
 * Loads a dream's deposits through the business layer for the given filter and shows them as rows
 * with alternating backgrounds.
 */
package cicero.minhasfinancas.adapter.sonhos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.views.row.SonhoDepositoRowView;

import java.util.ArrayList;
import java.util.List;

public class SonhoDepositosAdapter extends BaseLoaderAdapter<SonhoDeposito, FiltroSonhos> {

    public SonhoDepositosAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>(), true);
    }

    @Override
    protected List<SonhoDeposito> queryItems(FiltroSonhos args) {
        // The data access is released right after the query and before the list goes back to the
        // loader.
        Sonhos bll = new Sonhos();

        List<SonhoDeposito> transactions = bll.listDepositos(args);
        bll.disposeDataAccess();
        return transactions;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, SonhoDeposito item) {
        // obtainView takes convertView, the item and its position, so reuse and binding happen
        // there. Positions 0, 2 and 4 then get the theme's selectable background, and positions 1
        // and 3 get the zebra variant. The background is set on every call because a recycled view
        // may still carry the other one.
        SonhoDepositoRowView rowView = SonhoDepositoRowView.obtainView(getContext(), convertView, item, position);

        // Alternating row backgrounds
        if (position % 2 == 0)
            ViewCompat.setBackground(rowView, ThemeApplication.getSelectableBackground(getContext()));
        else
            ViewCompat.setBackground(rowView, ThemeApplication.resolveDrawable(getContext(), R.attr.selectableBackgroundZebra));

        return rowView;
    }
}
