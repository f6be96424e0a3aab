/*
 * Loads the dreams that match a filter from the data layer, optionally puts a "none" placeholder
 * first, and shows each entry with a standard dream row.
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
import cicero.minhasfinancas.dal.Sonhos;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.row.SonhoRowView;

import java.util.ArrayList;
import java.util.List;

public class SonhosAdapter extends BaseLoaderAdapter<Sonho, FiltroSonhos> {

    public SonhosAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>());
    }

    @Override
    protected List<Sonho> queryItems(FiltroSonhos args) {
        // args must be non-null, since includeNone is called on it after the query. The list from
        // listSonhos is modified in place, so it must accept an insertion at index 0.
        Sonhos sonhos = new Sonhos();

        List<Sonho> datas = sonhos.listSonhos(args);
        sonhos.dispose();

        // Optional "none" entry at the top of the list
        if (args.includeNone()) {
            // The placeholder has no stored record behind it; it gets idVinculado -1, the theme's
            // blue accent colour and a localized label. Inserting it at 0 shifts every loaded
            // dream down by one, so position 0 is the placeholder whenever includeNone is true.
            Sonho sonho = new Sonho();
            sonho.setIdVinculado(-1L);
            sonho.setColor(ThemeApplication.resolveColor(getContext(), R.attr.blueAccent));
            sonho.setDescricao(UIUtils.getString(R.string.nenhum));
            datas.add(0, sonho);
        }

        return datas;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Sonho item) {
        return SonhoRowView.obtainView(getContext(), convertView, item, position);
    }
}
