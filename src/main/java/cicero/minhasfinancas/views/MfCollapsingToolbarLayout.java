/*
 * Collapsing toolbar layout whose title uses the medium font from FontUtils in both the collapsed
 * and expanded states, applied by every constructor so XML-inflated and code-built instances
 * match.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;

import cicero.minhasfinancas.util.FontUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MfCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public MfCollapsingToolbarLayout(Context context) {
        super(context);
        applyFonts();
    }

    public MfCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFonts();
    }

    public MfCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFonts();
    }

    /**
     * Both states get the same typeface, so the title does not change font as it collapses.
     */
    private void applyFonts() {
        setCollapsedTitleTypeface(FontUtils.getMediumFont(getContext()));
        setExpandedTitleTypeface(FontUtils.getMediumFont(getContext()));
    }

}
