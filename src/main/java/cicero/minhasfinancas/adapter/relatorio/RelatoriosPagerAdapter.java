/*
 * Builds the report screen's pages on demand and caches each fragment by position in an array
 * sized from the title count. getItem fills a slot lazily and destroyItem clears it, so a
 * destroyed page gets a fresh fragment the next time it is requested.
 */
package cicero.minhasfinancas.adapter.relatorio;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseFragmentPagerAdapter;
import cicero.minhasfinancas.fragment.menu.relatorio.BaseRelatorioFragment;
import cicero.minhasfinancas.fragment.menu.relatorio.RelatorioFiltroFragment_;
import cicero.minhasfinancas.fragment.menu.relatorio.RelatorioFiltrosSalvosFragment_;

public class RelatoriosPagerAdapter extends BaseFragmentPagerAdapter {
    private BaseRelatorioFragment[] fragments;

    public RelatoriosPagerAdapter(Context context, FragmentManager fm) {
        super(context, fm, R.array.relatorio_pagers);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The bounds check keeps a position outside the array from throwing once the base class
        // has removed the page.
        if (position >= 0 && position < fragments.length)
            fragments[position] = null;
    }

    @Override
    public Fragment getItem(int position) {
        // fragments must already be allocated by onTitlesCountChanged. Positions other than 0 and
        // 1 leave their slot null, so null is returned for them.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[position] = RelatorioFiltroFragment_.builder().build();
                    break;
                case 1:
                    fragments[position] = RelatorioFiltrosSalvosFragment_.builder().build();
                    break;
            }
        }

        return fragments[position];
    }

    @Override
    protected void onTitlesCountChanged(int titlesCount) {
        fragments = new BaseRelatorioFragment[titlesCount];
    }
}
