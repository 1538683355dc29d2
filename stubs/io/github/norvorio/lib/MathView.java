// Stand-in for the MathJax renderer view: a renderer, not rebuilt. It loads a small HTML page
// holding the MathJax config and the MathML it is given, and renders nothing itself.
package io.github.norvorio.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String config = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is one renderer only, so the engine choice changes nothing. */
    public void setEngine(int engine) {
    }

    public void config(String config) {
        this.config = config;
    }

    public void setText(String text) {
        loadDataWithBaseURL(null, "<html><head><script type=\"text/x-mathjax-config\">" + config
                + "</script></head><body>" + text + "</body></html>", "text/html", "utf-8", null);
    }
}
