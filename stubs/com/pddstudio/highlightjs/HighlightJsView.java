package com.pddstudio.highlightjs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

/**
 * Stand-in for com.pddstudio.highlightjs.HighlightJsView (a WebView that highlights source code
 * with highlight.js; no registry serves it). This replacement bundles no script: it shows the
 * HTML-escaped source in a pre block, with optional line numbers, in the chosen theme's background
 * and text colours.
 */
public class HighlightJsView extends WebView {

    public interface OnThemeChangedListener {
        void onThemeChanged(Theme theme);
    }

    private Theme theme = Theme.AGATE;
    private Language language = Language.AUTO_DETECT;
    private boolean showLineNumbers = false;
    private OnThemeChangedListener themeChangedListener;

    public HighlightJsView(Context context) {
        super(context);
    }

    public HighlightJsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThemeChangedListener(OnThemeChangedListener listener) {
        themeChangedListener = listener;
    }

    public void setHighlightLanguage(Language language) {
        this.language = language;
    }

    public void setShowLineNumbers(boolean show) {
        showLineNumbers = show;
    }

    public void setZoomSupportEnabled(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        if (themeChangedListener != null) {
            themeChangedListener.onThemeChanged(theme);
        }
    }

    /** Shows source in the current theme; a theme set later shows after the next setSource. */
    public void setSource(String source) {
        loadDataWithBaseURL(null, toHtml(source), "text/html", "utf-8", null);
    }

    private String toHtml(String source) {
        StringBuilder body = new StringBuilder();
        String[] lines = (source == null ? "" : source).split("\n", -1);
        int count = lines.length;
        // The trailing newline of the last line does not get a number of its own.
        if (count > 1 && lines[count - 1].isEmpty()) count--;
        int width = String.valueOf(count).length();
        for (int i = 0; i < count; i++) {
            if (showLineNumbers) {
                body.append("<span class=\"ln\">")
                        .append(String.format("%" + width + "d", i + 1)).append("</span> ");
            }
            body.append(TextUtils.htmlEncode(lines[i])).append('\n');
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>"
                + "body{margin:0;background:" + theme.getBackground() + ";color:" + theme.getForeground() + "}"
                + "pre{margin:0;padding:8px;font-family:monospace}"
                + ".ln{opacity:.5}"
                + "</style></head><body><pre class=\"" + theme.getName() + " lang-" + language.getName() + "\">"
                + body + "</pre></body></html>";
    }
}
