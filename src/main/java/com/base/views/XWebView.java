/*
 * Wraps a WebView that fills the frame and a thin horizontal progress bar drawn over its top edge.
 * The page's load progress drives the bar, which stays hidden once progress reaches 100. Links
 * open inside this view, and JavaScript and DOM storage are enabled. After distroy the WebView
 * field is null, so getWebView returns null and loadUrl and loadData do nothing.
 */
package com.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 带加载进度条的 WebView 容器，页面内跳转留在本控件中
 */
public class XWebView extends FrameLayout {

    private WebView webView;
    private final ProgressBar progressBar;

    public XWebView(Context context) {
        this(context, null);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown for any progress below 100, so a second page load makes it
                // reappear.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bar is 3dp tall; at density 2.0 that is 6px. It is added after the WebView, so it is
        // drawn on top.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) webView.loadUrl(url);
    }

    /** 加载 HTML 片段（新闻正文等），按给定编码显示中文 */
    public void loadData(String data, String mimeType, String encoding) {
        // No base URL is passed, so relative links in the fragment have nothing to resolve
        // against.
        if (webView != null) webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    /**
     * Loading stops first, then the view is detached and destroyed, and the field is cleared so
     * later calls are ignored.
     */
    public void distroy() {
        if (webView == null) return;
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
        webView = null;
    }
}
