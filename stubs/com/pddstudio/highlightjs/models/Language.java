package com.pddstudio.highlightjs.models;

/**
 * Stand-in for the highlight.js Android view's language choice (not served by any registry).
 * Only automatic detection is used; the replacement view shows the source the same way for it.
 */
public enum Language {
    AUTO_DETECT("auto");

    private final String name;

    Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
