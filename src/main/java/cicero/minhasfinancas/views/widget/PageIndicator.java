package cicero.minhasfinancas.views.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * 
 * Basic interface for an indicator view which has a
 * {@link ViewPager} associated with it.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator's view to a particular ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator's view to a particular ViewPager.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
