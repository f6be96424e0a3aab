/*
 * Pages through transaction alert cards, building one card per alert when the pager asks for a
 * position and using that card itself as the page key.
 */
package cicero.minhasfinancas.adapter.resumo;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cicero.minhasfinancas.entity.system.TransacaoAlert;
import cicero.minhasfinancas.views.TransacaoAlertCard;
import cicero.minhasfinancas.views.TransacaoAlertCard_;

import java.util.List;

public class TransacoesAlertPageAdapter extends PagerAdapter {
    private List<TransacaoAlert> alerts;

    public TransacoesAlertPageAdapter(List<TransacaoAlert> alerts) {
        this.alerts = alerts;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view passed in as the key object, since child indices need not match
        // page positions.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new card is created on every call and added to the container. The returned view is the
        // key that destroyItem later removes and isViewFromObject compares by identity.
        TransacaoAlertCard view = TransacaoAlertCard_.create(container.getContext());
        view.bindAlert(alerts.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
