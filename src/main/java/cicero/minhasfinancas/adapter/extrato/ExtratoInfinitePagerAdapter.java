/*
 * Pages statements with an effectively unbounded page count. Every position gets a new
 * ExtratoFragment built without arguments; the three position % 3 cases are identical, and
 * nonnegative positions never reach the default.
 */
package cicero.minhasfinancas.adapter.extrato;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cicero.minhasfinancas.fragment.menu.ExtratoFragment_;

/**
 * Adaptador para extratos contendo um conjunto ilimitado de páginas.
 */
public class ExtratoInfinitePagerAdapter extends FragmentPagerAdapter {
    public ExtratoInfinitePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position % 3) {
            case 0:
                return ExtratoFragment_.builder().build();

            case 1:
                return ExtratoFragment_.builder().build();

            case 2:
                return ExtratoFragment_.builder().build();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The largest int stands in for an endless page count.
        return Integer.MAX_VALUE;
    }
}
