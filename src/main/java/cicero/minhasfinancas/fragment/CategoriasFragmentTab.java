/*
 * Shows two tab pages, one backed by CategoriasFragment and one by TiposGanhoFragment, in a
 * ViewPager driven by a TabPageIndicator, with floating add buttons whose actions go to the page
 * currently shown. onCreateView inflates the themed layout and wires either the multi-action menu
 * or the single add button, and finds pager and indicator; onActivityCreated then needs those
 * views to attach the adapter and the page listener. The adapter stores the two child fragments in
 * outer fields, which back press, activity results, addFinance and onDestroyView all read.
 * currentPage is set by the page listener and picks which fragment addFinance calls.
 */
package cicero.minhasfinancas.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.views.fab.AddFloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionsMenu;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class CategoriasFragmentTab extends FragmentMF {

	/**
	 * Tab titles: index 0 is the spending tab and index 1 the gains tab, an order that ICONS and
	 * the getItem switch must keep; the strings are resolved once, when the class loads.
	 */
	protected static String[] CONTENT = new String[] {App.getResourceString(R.string.gastos), App.getResourceString(R.string.ganhos) };
	protected static int[] ICONS = new int[] {
			R.drawable.tab_gastos, R.drawable.tab_ganhos  };

	private ViewPager pager;
	private TabPageIndicator indicator;
	private FloatingActionsMenu floatingActionsMenu;
	private AddFloatingActionButton addFloatingActionButton;
	private CategoriasFragment categoriasFragment;
	private TiposGanhoFragment tiposGanhoFragment;

	private int currentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through the cloned inflater applies R.style.StyledIndicators to the tab layout
		// without changing the activity theme.
		Context mContext = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		LayoutInflater localInflater = inflater.cloneInContext(mContext);

		View view = localInflater.inflate(R.layout.fragment_simple_tabs, container, false);

		floatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
		// The layout has either the multi-action menu or a single fabAdd button; the null check
		// picks the variant to wire, and addFloatingActionButton stays null in the first case.
		if (floatingActionsMenu != null) {
			FloatingActionButton fabAddGanho = (FloatingActionButton) view.findViewById(R.id.fabAddGanho);
			FloatingActionButton fabAddGasto = (FloatingActionButton) view.findViewById(R.id.fabAddGasto);
			fabAddGanho.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 0 means gain and 1 means spending, the same order as the dialog items
					// below, so addFinance gets the same codes from both button variants.
					addFinance(0);
				}
			});

			fabAddGasto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFinance(1);
				}
			});
		} else {
			addFloatingActionButton = (AddFloatingActionButton) view.findViewById(R.id.fabAdd);
			addFloatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(new String[] {getString(R.string.novo_ganho), getString(R.string.novo_gasto)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped item: 0 for novo_ganho, 1 for
							// novo_gasto.
							addFinance(which);
						}
					});
					builder.show();
				}
			});
		}

		// The default is true only on API 14 or higher, so on older devices the buttons stay
		// hidden unless the preference was stored as true.
		boolean showfabAdd = Preferencias.getBooleanPreference("CHK_MOSTRAR_BOTAO_FLUTUANTE", Build.VERSION.SDK_INT >= 14);
		if (!showfabAdd) {
			if (floatingActionsMenu != null) {
				floatingActionsMenu.setVisibility(View.GONE);
			} else if (addFloatingActionButton != null) {
				addFloatingActionButton.setVisibility(View.GONE);
			}
		}

		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator)view.findViewById(R.id.indicator);

		return view;
	}

	// fragment filho é notificado que foi clicado o botão voltar
	@Override
	public boolean onBackPressed() {
		// The child is told about the press, but its result is ignored and false is returned.
		if (categoriasFragment != null)
			categoriasFragment.onBackPressed();
		return false;
	}

	@Override
	public void onDestroyView() {
		// The children save their selection before super tears the view down.
		if (categoriasFragment != null)
			categoriasFragment.saveCategorySelected();
		if (tiposGanhoFragment != null)
			tiposGanhoFragment.saveTypeGainSelected();
		super.onDestroyView();
	}

	private PageAdapterFinance adapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment manager nests the pages in this fragment; the adapter constructor
		// picks up any pages it restored.
		adapter = new PageAdapterFinance(getChildFragmentManager());
		pager.setAdapter(adapter);

		indicator.setViewPager(pager);
		// Only onPageSelected does work: it records the position that addFinance routes by.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// App.FINACE_CURRENT_PAGE_CAT holds a page index across fragment instances; -1 means
		// unset, so it is seeded with currentPage, which is 0 on a new instance.
		if (App.FINACE_CURRENT_PAGE_CAT == -1) {
			App.FINACE_CURRENT_PAGE_CAT = currentPage;
			indicator.setCurrentItem(currentPage);
		} else
			indicator.setCurrentItem(App.FINACE_CURRENT_PAGE_CAT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes only to the fragment of the visible page; if that fragment is null, the
		// result is dropped.
		if (pager.getCurrentItem() == 0 && categoriasFragment != null) {
			categoriasFragment.onActivityResult(requestCode, resultCode, data);
		}
		else if ( pager.getCurrentItem() == 1 && tiposGanhoFragment != null) {
			tiposGanhoFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void addFinance(int view) {
		// Collapses the expanded menu once an action is chosen.
		if (floatingActionsMenu != null) {
			floatingActionsMenu.toggle();
		}

		// Page 0 routes to categoriasFragment and any other page to tiposGanhoFragment; for
		// example, on page 1, fabAddGasto passes 1 and calls tiposGanhoFragment.addGasto(). There
		// is no null check here, so getItem must already have created the fragment for that page.
		if (currentPage == 0) {
			// Categoria gasto
			if (view == 0) categoriasFragment.addGanho(); else categoriasFragment.addGasto();
		} else {
			// Tipo ganho
			if (view == 0) tiposGanhoFragment.addGanho();
			else tiposGanhoFragment.addGasto();
		}
	}

	class PageAdapterFinance extends FragmentStatePagerAdapter implements IconPagerAdapter {
		public PageAdapterFinance(FragmentManager fm) {
			super(fm);

			// After recreation the child manager already holds the restored pages; copying them
			// into the fields makes getItem return those instances instead of building new ones.
			if (fm.getFragments() != null) {
				for (int i = 0; i < fm.getFragments().size(); i++) {
					if (fm.getFragments().get(i) instanceof CategoriasFragment)
						categoriasFragment = (CategoriasFragment)fm.getFragments().get(i);
					else if (fm.getFragments().get(i) instanceof TiposGanhoFragment)  {
						tiposGanhoFragment = (TiposGanhoFragment) fm.getFragments().get(i);
					}
				}
			}
		}

		@Override
		public Fragment getItem(int pos) {
			FragmentMF fragment;
			// Position 0 gives the categories page and any other position the gain types page;
			// each is created on first request and the same instance is returned afterwards.
			switch (pos) {
				case 0:
					if (categoriasFragment == null)
						categoriasFragment = new CategoriasFragment();
					fragment = categoriasFragment;
					break;
				default:
					if (tiposGanhoFragment == null)
						tiposGanhoFragment = new TiposGanhoFragment();
					fragment = tiposGanhoFragment;
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; for example, position 3 gives 3 % 2 = 1, the
			// gains title.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			// There is no modulo here, so index must be 0 or 1.
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
