package com.bridatro.guarda.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;

/**
 * Expects the extras "URL" and "title". The optional "textZoom" is a percentage that defaults to
 * 100.
 */
public class WebActivity extends BaseActivity {
    public TextView titleView;
    public FrameLayout webContainer;
    public ProgressBar progressBar;
    public WebView webView;
    public Bundle extras;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.topTitle);
        webContainer = findViewById(R.id.topHintLayout);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Intent intent = getIntent();
        extras = intent.getExtras();//取得所有附加信息
        String url = extras.getString("URL");
        String title = extras.getString("title");
        int textzoom = 100;//字号百分比
        if (extras.containsKey("textZoom")) {
            textzoom = extras.getInt("textZoom");
        }
        initWebView(url, title, textzoom);

    }

    public final void initWebView(String url, String title, int textzoom) {
        // The WebView is created in code and added to the container, so onDestroy can detach it
        // and destroy it.
        webView = new WebView(this);
        WebSettings webSetting = webView.getSettings();
        // 开启 DOM 存储功能
        webSetting.setDomStorageEnabled(true);
        // 开启 JavaScript 支持
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBlockNetworkImage(false);

        // 设置可以支持缩放
        webSetting.setSupportZoom(true);
        // 设置内置的缩放控件。
        // 若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true);

        // 自适应屏幕大小
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        if (textzoom != 100)
            webSetting.setTextZoom(textzoom);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and shown again on the next progress
                // change.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });
        // 添加 WebView 到布局
        webContainer.addView(webView);
        titleView.setText(title);
        // 加载
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        Log.d("WebActivity_onDestroy: ", "WebActivity销毁了");
        if (webView != null) {
            // The page is blanked, history cleared and the view removed from its parent before
            // destroy(), which must come after the view leaves the hierarchy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setTag(null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("WebActivity", "onPause: ");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; the activity handles it only when no earlier
        // page exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
