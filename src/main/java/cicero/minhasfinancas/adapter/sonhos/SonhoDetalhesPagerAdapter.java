/*
 * Supplies the pages of a dream's detail screen, each built from a fragment builder that receives
 * the Sonho held by this adapter. Fragments are cached per position in an array sized by
 * onTitlesCountChanged. getItem fills the cache lazily and destroyItem clears it, so a destroyed
 * page is rebuilt with the same dream.
 */
package cicero.minhasfinancas.adapter.sonhos;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseFragmentPagerAdapter;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.fragment.sonho.SonhoDepositosPagerFragment_;
import cicero.minhasfinancas.fragment.sonho.SonhoDetalhesBasePagerFragment;
import cicero.minhasfinancas.fragment.sonho.SonhoDetalhesPagerFragment_;

public class SonhoDetalhesPagerAdapter extends BaseFragmentPagerAdapter {
    private Sonho sonho;
    private SonhoDetalhesBasePagerFragment[] fragments;

    public SonhoDetalhesPagerAdapter(Context context, FragmentManager fm, Sonho sonho) {
        super(context, fm, R.array.sonho_pagers);
        this.sonho = sonho;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // position must lie within the title count, since the array is indexed without a check.
        fragments[position] = null;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 holds the details fragment and position 1 the deposits fragment; any other
        // position returns null.
        if (fragments[position] == null) {
            if (position == 0) {
                SonhoDetalhesPagerFragment_.FragmentBuilder_ builder = SonhoDetalhesPagerFragment_.builder();
                builder.sonho(sonho);
                fragments[position] = builder.build();
            } else if (position == 1) {
                SonhoDepositosPagerFragment_.FragmentBuilder_ builder = SonhoDepositosPagerFragment_.builder();
                builder.sonho(sonho);
                fragments[position] = builder.build();
            }
        }

        return fragments[position];
    }

    @Override
    protected void onTitlesCountChanged(int titlesCount) {
        fragments = new SonhoDetalhesBasePagerFragment[titlesCount];
    }
}
