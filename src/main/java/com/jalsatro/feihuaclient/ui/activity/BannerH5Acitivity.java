/*
 * Shows a banner's web page in a WebView. The BannerInfo passed as the "bannerInfo" extra supplies
 * the page URL and the title. Links inside the page load in the same view, an empty URL closes the
 * screen, and on destroy the view is blanked, detached and destroyed.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.model.BannerInfo;
import com.jaeger.library.StatusBarUtil;

public class BannerH5Acitivity extends BaseActivity {

    private WebView webView;

    private BannerInfo bannerInfo;
    private String url;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bannerh5);

        // The extra is required: its URL and name are read right away.
        bannerInfo = (BannerInfo) getIntent().getSerializableExtra("bannerInfo");

        url = bannerInfo.getUrl();
        title = bannerInfo.getName();

        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.web_bannerh5_content);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        // A cached copy is used even when it is stale.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // finish() does not end this method, so the title below is still set before the screen
        // closes.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
        }
        // A missing or empty banner name falls back to the fixed app title.
        if (TextUtils.isEmpty(title)) {
            setTitleText("飞花");
        } else {
            setTitleText(title);
        }
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleLayoutBackgroundResource(R.color.colorfafafa);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorfafafa));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading an empty page and clearing history stops the current content first. The view
            // is then removed from its parent before destroy(), as WebView expects, and all of
            // this runs before super.onDestroy().
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory(); //清除历史

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
