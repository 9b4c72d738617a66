/*
 * Wraps an existing WebView so that a page and its query parameters are loaded in place, while
 * progress, title and clicked-link events are handed to a subclass through three abstract hooks.
 * initWebView builds the URL, turns on JavaScript, installs the Chrome client, the download
 * listener and the page client, and then loads the URL. Each clicked link goes back through
 * initWebView with no parameters, so the clients are installed again before the subclass's
 * webPress hook runs. goBack, goForward and fresh move through the history and install a new
 * Chrome client each time.
 */
package com.dradatro.framework.outsystem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.framework.util.StringUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 类描述： 内嵌WebView使用封装
 */
public abstract class AbstractWebKit {

    /**
     * Used by the download listener to start the viewing activity.
     */
    Context context;
    public WebView webView;

    public AbstractWebKit(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /* 定义浏览器下载监听器 */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // Nothing is downloaded inside the WebView; the URL is passed as an ACTION_VIEW intent
            // to whatever app on the device handles it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * method desc：初始化WebView控件
     */
    public void initWebView(String uri, Map<String, String> parameterMap) {
        // 支持网页javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        StringBuilder urlBuf = new StringBuilder(uri);
        if (parameterMap != null && parameterMap.size() > 0) {
            // "&" is used instead of "?" when the URI already carries a query.
            if (uri.indexOf("?") <= -1) {
                urlBuf.append("?");
            } else {
                urlBuf.append("&");
            }
            int i = 0;
            for (Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
                 it.hasNext(); i++) {
                // Every entry except the first is preceded by "&".
                if (i > 0) {
                    urlBuf.append("&");
                }
                Map.Entry<String, String> entry = it.next();
                urlBuf.append(entry.getKey());
                urlBuf.append("=");
                // Null values become empty strings, and other values are trimmed.
                urlBuf.append(StringUtils.trimToEmpty(entry.getValue()));
            }
        }
        // Sends progress and title events to ProgressBar and receivedTitle.
        webView.setWebChromeClient(new ChromeClient());
        // 下载监听器
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(urlBuf.toString());
        webView.setWebViewClient(new WebViewNewClient());
    }

    private class WebViewNewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Loads the clicked URL as it stands through initWebView, then tells the subclass through
         * webPress; returning true means the WebView does not load the URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重载新的URL
            initWebView(url, null);
            webPress(view, url);
            return true;
        }
    }

    class ChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressBar(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            receivedTitle(view, title);
        }
    }

    /**
     * 加载历史页面
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // After the history move, a new ChromeClient replaces the current one; goForward and
            // fresh do the same.
            webView.setWebChromeClient(new ChromeClient());
        }
    }

    /**
     * 加载未来页面
     */
    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
            webView.setWebChromeClient(new ChromeClient());
        }
    }

    public void fresh() {
        webView.reload();
        webView.setWebChromeClient(new ChromeClient());
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    /**
     * A negative number of steps checks backward history and a positive number checks forward
     * history.
     */
    public boolean cancanGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    /**
     * 进度改变
     * @param view 视图
     * @param newProgress 当前进度
     */
    public abstract void ProgressBar(WebView view, int newProgress);

    /**
     * 收到页面标题
     * @param view 视图
     * @param title 标题
     */
    public abstract void receivedTitle(WebView view, String title);

    /**
     * 链接处理
     * @param view 视图
     * @param url 链接
     */
    public abstract void webPress(WebView view, String url);
}
