// Stand-in for the not-served library com.github.armcha:AutoLinkTextView (AutoLinkOnClickListener):
// told which link (its mode and text) of an AutoLinkTextView was clicked.
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
