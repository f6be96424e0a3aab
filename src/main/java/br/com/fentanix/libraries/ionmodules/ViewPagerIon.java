/*
 * A plain ViewPager subclass that only passes its constructors through and adds no behaviour.
 */
package br.com.fentanix.libraries.ionmodules;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager das telas com abas (usado junto do {@link PagerSlidingTabStrip}).
 */
public class ViewPagerIon extends ViewPager {

    public ViewPagerIon(Context context) {
        super(context);
    }

    public ViewPagerIon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
