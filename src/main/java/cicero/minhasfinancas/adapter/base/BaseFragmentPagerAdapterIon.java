/*
 * Base for ViewPager adapters whose pages are defined by a list of titles: the title list alone
 * fixes how many pages exist and what each tab shows, while subclasses supply the page fragments.
 * The Context, the FragmentManager and an optional page-change listener are kept for subclasses to
 * read.
 */
package cicero.minhasfinancas.adapter.base;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

public class BaseFragmentPagerAdapterIon extends FragmentPagerAdapter {
    private Context mContext;
    private  List<String> viewPagerTitles;
    private FragmentManager mFragmentManager;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    /**
     * Define uma nova lista de títulos
     * @param titles
     */
    protected void setViewPagerTitles(List<String> titles) {
        this.viewPagerTitles = titles;
    }
    /**
     * Obtém a lista de títulos das páginas
     *
     * @return List<String> títulos das páginas
     */
    public List<String> getViewPagerTitles() {
        return viewPagerTitles;
    }
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Define o listener de troca de página
     *
     * @param onPageChangeListener ViewPager.OnPageChangeListener do ViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
    /**
     * Obtém o listener de troca de página
     *
     * @return ViewPager.OnPageChangeListener do ViewPager
     */
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }


    /**
     * The title list is stored by reference, so later changes to that same list change the page
     * count and titles.
     */
    public BaseFragmentPagerAdapterIon(final Context context, FragmentManager fm, List<String> viewPagerTitles) {
        super(fm);
        this.mFragmentManager = fm;
        setContext(context);
        setViewPagerTitles(viewPagerTitles);
    }

    /**
     * Loads the titles from a string-array resource. Arrays.asList gives a fixed-size list, so
     * setViewPagerTitles must be used to change the number of pages.
     */
    public BaseFragmentPagerAdapterIon(final Context context, FragmentManager fm, int arrayTitlesId) {
        this(context, fm, Arrays.asList(context.getResources().getStringArray(arrayTitlesId)));
    }

    @Override
    public Fragment getItem(int i) {
        return null;
    }

    @Override
    public int getCount() {
        // One page per title: for example, a three-entry array yields three pages. The titles must
        // be set before the pager asks for the count.
        return viewPagerTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position comes from the pager within 0..getCount()-1, so it indexes the title list
        // directly.
        return viewPagerTitles.get(position);
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }
}
