/*
 * Provides the two budget pages, expenses first and income second. Each fragment is created when
 * the pager first asks for it and forgotten once the pager destroys that page. The cache array
 * exists only after onTitlesCountChanged, which sizes it to the count it receives.
 */
package cicero.minhasfinancas.adapter.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseFragmentPagerAdapter;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoBaseFrargment;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoDespesasFragment_;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoReceitasFragment_;

public class OrcamentoPagerAdapter extends BaseFragmentPagerAdapter {

	private OrcamentoBaseFrargment[] fragments;

	public OrcamentoPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager, R.array.transacao_pagers);
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.destroyItem(container, position, object);
		// Clearing the slot lets getItem build a fresh fragment if the page comes back.
		fragments[position] = null;
	}

	@Override
	protected void onTitlesCountChanged(int count) {
		fragments = new OrcamentoBaseFrargment[count];
	}

	@Override
	public Fragment getItem(int position) {
		if(fragments[position] == null) {
			// Positions past 1 have no case and return null.
			switch(position) {
				case 0:
					fragments[position] = OrcamentoDespesasFragment_.builder().build();
					break;
				case 1:
					fragments[position] = OrcamentoReceitasFragment_.builder().build();
					break;
			}
		}
		return fragments[position];
	}
}
