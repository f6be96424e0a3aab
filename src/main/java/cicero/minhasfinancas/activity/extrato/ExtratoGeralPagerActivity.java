/*
 * Screen that pages through statement fragments with a ViewPager backed by
 * ExtratoInfinitePagerAdapter; setupPager attaches the adapter using this activity's support
 * fragment manager.
 */
package cicero.minhasfinancas.activity.extrato;

import android.annotation.SuppressLint;

import androidx.viewpager.widget.ViewPager;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.extrato.ExtratoInfinitePagerAdapter;

import org.androidannotations.annotations.EActivity;

/**
 * The general statement as pages that can be swiped without end; each page is a statement
 * fragment.
 */
@SuppressLint({"InflateParams", "CutPasteId", "LocalSuppress"})
@EActivity
public class ExtratoGeralPagerActivity extends BaseActivity {

    ViewPager viewPager;

    /**
     * Shows the statement pages from the first one (the adapter builds pages 0 to 2).
     */
    void setupPager() {
        // Each call sets a fresh adapter, replacing any earlier one on the pager.
        viewPager.setAdapter(new ExtratoInfinitePagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected String getScreenName() {
        return "ExtratoGeralPagerActivity";
    }
}
