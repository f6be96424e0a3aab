/*
 * Shows a tabbed pager of reports whose accent colour depends on the saved search type. After the
 * views are bound, setupTabs attaches a pager adapter and the tab strip, then colours the strip.
 * applyAccentColor can also be called later, and a filter-display event sends the pager back to
 * its first page.
 */
package cicero.minhasfinancas.fragment.menu;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.relatorio.RelatoriosPagerAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.views.row.FiltroRelatorioRowView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class RelatorioFragment extends FragmentMF
{

	@ViewById
	PagerSlidingTabStrip tabStrip;
	@ViewById
	ViewPager pager;

	/**
	 * Kept across recreation; 0 selects the despesasColorAccent colour and any other value selects
	 * receitasColorAccent.
	 */
	@InstanceState
	int tipoPesquisa;

	@AfterViews
	void setupTabs()
	{
		// Skips all setup when there is no activity, leaving the tabs unbound.
		if (this.getActivity() == null)
			return;
		this.tabStrip.setTypeface(FontUtils.getMediumFont(this.getContext()), -1);
		final RelatoriosPagerAdapter adapter = new RelatoriosPagerAdapter(this.getActivity(), this.getFragmentManager());
		// The pager receives its adapter before the tab strip is bound to it.
		this.pager.setAdapter(adapter);
		this.tabStrip.setViewPager(pager);

		if (this.tipoPesquisa == 0)
		{
			this.applyAccentColor(ThemeApplication.getAttrColor(this.getActivity(), R.attr.despesasColorAccent));
		}
		else
		{
			this.applyAccentColor(ThemeApplication.getAttrColor(this.getActivity(), R.attr.receitasColorAccent));
		}
	}

	public void applyAccentColor(@ColorInt int selectedColor)
	{
		// tabStrip is null while the views are unbound, so the call does nothing then.
		if (this.tabStrip != null)
		{
			// With an always-elevated toolbar the whole strip takes the colour; otherwise only the
			// selection indicator does.
			if (ThemeApplication.isToolbarAlwaysElevated())
			{
				this.tabStrip.setBackgroundColor(selectedColor);
			}
			else
			{
				this.tabStrip.setIndicatorColor(selectedColor);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFiltroRelatorioExibirEvent(FiltroRelatorioRowView.FiltroRelatorioExibirEvent event)
	{
		// Delivered on the main thread; jumps back to the first tab.
		this.pager.setCurrentItem(0);
	}
}
