// Stand-in for the not-served library com.github.armcha:AutoLinkTextView (AutoLinkTextView): a
// TextView that finds the parts of its text matching the enabled modes (hashtags: "#" followed by
// letters, digits or "_"), paints them in the mode colour, highlights them while pressed and
// reports clicks on them to the listener.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.Set;

public class AutoLinkTextView extends TextView {

    private final Set<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private AutoLinkOnClickListener autoLinkOnClickListener;
    private int hashtagModeColor = Color.RED;
    private int selectedStateColor = Color.LTGRAY;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode m : autoLinkModes) modes.add(m);
    }

    public void setHashtagModeColor(int color) {
        hashtagModeColor = color;
    }

    public void setSelectedStateColor(int color) {
        selectedStateColor = color;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        autoLinkOnClickListener = listener;
    }

    public void setAutoLinkText(String text) {
        if (text == null) text = "";
        SpannableString spannable = new SpannableString(text);
        if (modes.contains(AutoLinkMode.MODE_HASHTAG)) {
            int i = 0;
            while (i < text.length()) {
                // Any '#' followed by at least one letter, digit or '_' becomes a link wherever it
                // stands: in "a#b #c" the scan links "#b" (indexes 1 to 3) and then "#c" (4 to 6).
                // The library's pattern matches a '#' only at the start of the text or after
                // whitespace.
                if (text.charAt(i) == '#') {
                    int end = i + 1;
                    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) end++;
                    if (end > i + 1) {
                        spannable.setSpan(new LinkSpan(AutoLinkMode.MODE_HASHTAG, text.substring(i, end)),
                                i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    i = end;
                } else {
                    i++;
                }
            }
        }
        setHighlightColor(selectedStateColor);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannable);
    }

    private final class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkOnClickListener != null) autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(hashtagModeColor);
            ds.setUnderlineText(false);
        }
    }
}
