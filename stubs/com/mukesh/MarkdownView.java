// Replacement for the Markdown viewer library: reads a Markdown page from the app's assets,
// turns it into HTML with commonmark and shows it.
package com.mukesh;

import android.content.Context;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public void loadMarkdownFromAssets(String path) {
        try (Reader reader = new InputStreamReader(getContext().getAssets().open(path), StandardCharsets.UTF_8)) {
            String html = HtmlRenderer.builder().build().render(Parser.builder().build().parseReader(reader));
            loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
