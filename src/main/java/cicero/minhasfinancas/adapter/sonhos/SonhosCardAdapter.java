/*
 * Shows dreams as cards and opens a dream's detail screen when its card is tapped. When savings
 * access is missing, the premium-version dialog appears instead.
 */
package cicero.minhasfinancas.adapter.sonhos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.sonho.SonhoDetalhesActivity_;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.SonhoCardRowView;
import cicero.minhasfinancas.views.row.SonhoCardRowView_;

import java.util.List;

public class SonhosCardAdapter extends BaseAdapterIon<Sonho> {

    public SonhosCardAdapter(@NonNull Context context, @NonNull List<Sonho> items) {
        super(context, -1, items);
    }

    private void onItemClick(Sonho item, View v) {
        // A null item does nothing. Otherwise the context must be a BaseActivity, because its
        // fragment manager is fetched on every tap, before the access check.
        if (item == null)
            return;

        FragmentManager fm = ((BaseActivity)getContext()).getSupportFragmentManager();
        if (!FeaturesAccess.hasSavingsAccess()) {
            VersaoPremiumDialog.newInstanceForFeature(fm, R.string.versao_completa, R.drawable.premium_ilustration).showDialog(fm);
            return;
        }

        SonhoDetalhesActivity_.intentFromContext(getContext())
                .withDream(item)
                .start();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SonhoCardRowView v;

        // A fresh card is built when there is nothing to reuse; otherwise the existing card is
        // recovered from convertView.
        if (convertView == null)
            v = SonhoCardRowView_.build(getContext());
        else
            v = (SonhoCardRowView)RowView.fromView(convertView);

        final Sonho item = getItem(position);
        v.bind(item, position);
        // The click listener is replaced on every bind so that it captures this position's item;
        // without that, a recycled card would open the dream it showed before.
        v.setOnClickListener(view -> onItemClick(item, view));
        return v;
    }
}
