package com.pddstudio.highlightjs.models;

/**
 * Stand-in for the highlight.js Android view's themes (not served by any registry): each theme is
 * a name with the page background and text colours that the replacement view draws the source in.
 */
public enum Theme {
    AGATE("agate", "#333333", "#ffffff"),
    MONOKAI("monokai", "#272822", "#dddddd"),
    IR_BLACK("ir-black", "#000000", "#f8f8f8"),
    SCHOOL_BOOK("school-book", "#f6f6ae", "#3e5915"),
    GRUVBOX_LIGHT("gruvbox-light", "#fbf1c7", "#3c3836"),
    X_CODE("xcode", "#ffffff", "#000000"),
    PARAISO_DARK("paraiso-dark", "#2f1e2e", "#a39e9b"),
    TOMORROW_NIGHT_BLUE("tomorrow-night-blue", "#002451", "#ffffff"),
    FAR("far", "#000080", "#00ffff");

    private final String name;
    private final String background;
    private final String foreground;

    Theme(String name, String background, String foreground) {
        this.name = name;
        this.background = background;
        this.foreground = foreground;
    }

    public String getName() {
        return name;
    }

    public String getBackground() {
        return background;
    }

    public String getForeground() {
        return foreground;
    }
}
