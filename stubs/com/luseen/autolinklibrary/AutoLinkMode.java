// Stand-in for the not-served library com.github.armcha:AutoLinkTextView (AutoLinkMode): the kinds of
// text an AutoLinkTextView turns into links.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG("Hashtag");

    private final String name;

    AutoLinkMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
