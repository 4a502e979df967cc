/*
 * Shows a web page inside the app. The calling Intent supplies a "url" extra and an optional
 * "title" extra, and the title is drawn in the app's Regular font. A WebView with JavaScript
 * enabled then loads the URL. The inner client shows the progress bar when each page starts and
 * hides it when it finishes.
 */
package apps.prathikantam.wxwallpapers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import apps.prathikantam.wxwallpapers.c.CustomTypefaceSpan;
import apps.prathikantam.wxwallpapers.c.Fonts;

public class WView extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wview);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing title becomes empty, so the span range from 0 to title.length() stays valid.
        if (title == null)
            title = "";

        String url = intent.getStringExtra("url");
        if (url == null) {
            // Without a URL there is nothing to show, so the activity closes before the title or
            // the WebView is set up.
            finish();
            return;
        }

        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(getAssets(), Fonts.FontStyle.Regular.getFileName())), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        setTitle(s);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.wviewprogress);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that the first page's start and finish also toggle
        // the progress bar.
        webView.setWebViewClient(new ProgressWebViewClient());
        webView.loadUrl(url);
    }

}
