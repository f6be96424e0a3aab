// Stand-in for the not-served library com.github.danylovolokh:hashtag-helper (HashTagHelper): watches
// the text of a TextView and paints every hashtag ("#" followed by letters, digits or "_") in a colour,
// making it clickable when a listener is given; it also lists the hashtags of the text.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int hashTagWordColor;
    private final OnHashTagClickListener onHashTagClickListener;
    private TextView textView;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (text.length() > 0) eraseAndColorizeAllText(text);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.hashTagWordColor = color;
        this.onHashTagClickListener = listener;
    }

    public void handle(TextView textView) {
        if (this.textView != null) {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }
        this.textView = textView;
        textView.addTextChangedListener(textWatcher);
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        if (onHashTagClickListener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }
        eraseAndColorizeAllText(textView.getText());
    }

    private void eraseAndColorizeAllText(CharSequence text) {
        if (!(textView.getText() instanceof Spannable)) return;
        Spannable spannable = (Spannable) textView.getText();
        for (CharacterStyle span : spannable.getSpans(0, text.length(), CharacterStyle.class)) {
            if (span instanceof TagSpan || span instanceof TagColorSpan) spannable.removeSpan(span);
        }
        int index = 0;
        while (index < text.length() - 1) {
            if (text.charAt(index) == '#') {
                int end = index + 1;
                while (end < text.length() && isTagChar(text.charAt(end))) end++;
                if (end > index + 1) {
                    String tag = text.subSequence(index + 1, end).toString();
                    spannable.setSpan(onHashTagClickListener != null ? new TagSpan(tag) : new TagColorSpan(hashTagWordColor),
                            index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index = end;
            } else {
                index++;
            }
        }
    }

    private static boolean isTagChar(char c) {
        // '_' always counts as part of a tag in this stub, while the library takes only letters
        // and digits by default and adds characters such as '_' through a Creator.create overload.
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** The hashtags of the text, without the "#". */
    public List<String> getAllHashTags() {
        List<String> tags = new ArrayList<>();
        if (textView == null) return tags;
        CharSequence text = textView.getText();
        int index = 0;
        while (index < text.length()) {
            if (text.charAt(index) == '#') {
                int end = index + 1;
                while (end < text.length() && isTagChar(text.charAt(end))) end++;
                if (end > index + 1) tags.add(text.subSequence(index + 1, end).toString());
                index = end;
            } else {
                index++;
            }
        }
        return tags;
    }

    private static final class TagColorSpan extends ForegroundColorSpan {
        TagColorSpan(int color) {
            super(color);
        }
    }

    private final class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            onHashTagClickListener.onHashTagClicked(tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(hashTagWordColor);
            ds.setUnderlineText(false);
        }
    }
}
