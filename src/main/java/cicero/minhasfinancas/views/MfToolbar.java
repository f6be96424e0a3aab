/*
 * Toolbar that gives its title and subtitle the app's fonts. Plain text goes through
 * FontUtils.applyTypeface before reaching the superclass. The resource-id overloads resolve the
 * string and go through the CharSequence overloads, so every path gets the same styling.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.util.FontUtils;

public class MfToolbar extends Toolbar {
    public MfToolbar(Context context) {
        super(context);
    }

    public MfToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MfToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // A SpannableString is passed through unchanged, so text the caller already styled is not
        // wrapped again. A String, a SpannedString or any other CharSequence type is wrapped.
        if (subtitle instanceof SpannableString) {
            super.setSubtitle(subtitle);
        } else {
            super.setSubtitle(FontUtils.applyTypeface(getContext(), subtitle, null));
        }
    }

    @Override
    public void setSubtitle(int resId) {
        // Resolving the id first sends resource subtitles through the styling overload above.
        setSubtitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title instanceof SpannableString) {
            super.setTitle(title);
        } else {
            // The title gets the medium font, while the subtitle passes null as the font to
            // FontUtils.
            super.setTitle(FontUtils.applyTypeface(getContext(), title, FontUtils.getMediumFont(getContext())));
        }
    }

    @Override
    public void setTitle(int resId) {
        // This routes resource titles through the overload above, so they also get the medium
        // font.
        setTitle(getContext().getString(resId));
    }
}
