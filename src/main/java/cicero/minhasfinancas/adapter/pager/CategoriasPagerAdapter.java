/*
 * Supplies the three category pages of a view pager, building each fragment on first request and
 * keeping it until the pager destroys that page. The fragments array is allocated only in
 * onTitlesCountChanged, so getItem and destroyItem depend on that callback having run first.
 */
package cicero.minhasfinancas.adapter.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseFragmentPagerAdapter;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasBasePagerFragment;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasContaFragment_;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasDespesasFragment_;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasReceitaFragment_;

public class CategoriasPagerAdapter extends BaseFragmentPagerAdapter {

	/**
	 * One slot per page; a null slot means that page's fragment must be built again.
	 */
	private CategoriasBasePagerFragment[] fragments;

	public CategoriasPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager, R.array.categorias_pagers);
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.destroyItem(container, position, object);
		// Dropping the cached instance makes getItem build a new one for that page.
		fragments[position] = null;
	}

	@Override
	protected void onTitlesCountChanged(int count) {
		fragments = new CategoriasBasePagerFragment[count];
	}

	@Override
	public Fragment getItem(int position) {
		if(fragments[position] == null) {
			// Page 0 holds the expense categories, page 1 the income categories and page 2 the
			// account fragment. Any other position leaves the slot empty, and null is returned.
			switch(position) {
				case 0:
					fragments[position] = CategoriasDespesasFragment_.createBuilder().build();
					break;
				case 1:
					fragments[position] = CategoriasReceitaFragment_.builder().build();
					break;

				case 2:
					fragments[position] = CategoriasContaFragment_.createBuilder().build();
					break;
			}
		}
		return fragments[position];
	}
}
