package com.lantetia.skip.tt;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;

/**
 * Shows the page whose address arrives as an intent extra; the title bar follows the page's own
 * title.
 */
public class WebViewActivity2 extends BaseActivity {
    private static short[] ENCODED = {1853, 1850, 1828, -16475, -16460, -16471, -16475, -16386, -16455, -16475, -16452,
            -16451, -19900, -19899, -19881, -19940, -19959};

    private WebView webView;
    private String url;
    private TextView tv_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview2;
    }

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        find(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra(decode(0, 3, 1864));
        webView = findViewById(R.id.wv_webview);
        tv_title = find(com.lxj.xpopup.R.id.title);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }

            @Override
            //WebViewClient帮助WebView处理一些页面控制和请求通知
            //开始载入页面调用的
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            //在页面加载结束时调用
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            //载入进度改变而触发
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            //接收到标题
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        //点击的是返回键，并且WebView可以回退页面
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    //在Activity销毁时移除view并销毁webview
    protected void onDestroy() {
        // Loads an empty document to stop the current page, clears history, and detaches the view
        // from its parent before destroy(). Nulling webView means this block runs only once.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", decode(3, 12, -16431), decode(12, 17, -19919), null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Builds end - start chars, each ENCODED[start + index] XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
