/*
 * Loads the page given by the webUrl extra in a JS-bridge WebView, in landscape or portrait
 * according to the screenOrientation extra. initViews configures the WebView settings, builds a
 * br_token from the logged-in user and appends it to the URL before loading. Tapping back plays a
 * sound and finishes the screen.
 */
package com.mibelix.reading.menu;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;
import com.blankj.utilcode.util.AppUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.huhx0015.hxaudio.audio.HXSound;

/**
 * desc: h5页面
 */
public class WebPageActivity extends BaseActivity implements View.OnClickListener {

    private BridgeWebView jswebview;
    private ImageView ivBack;
    private String accessToken;         //token
    /**
     * Joins the uid, kid id and access token with underscores; for example, 7, 3 and abc give
     * 7_3_abc.
     */
    private String brtoken;             //合起来的token


    @Override
    public void initViews(Bundle savedInstanceState) {

        jswebview = findViewById(R.id.jswebview);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        String url = getIntent().getStringExtra("webUrl");
        String screenOrientation = getIntent().getStringExtra("screenOrientation");
        // Only the exact value "horizontal" gives landscape; null or any other value gives
        // portrait.
        if ("horizontal".equals(screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The user agent gets Constants.USER_AGENT and the app version name appended to the
        // WebView default.
        WebSettings webSettings = jswebview.getSettings();

        //规定标识
        webSettings.setUserAgentString(webSettings.getUserAgentString() + Constants.USER_AGENT + AppUtils.getAppVersionName());

        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        //大,宽加载
        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上不加载https页面中的http内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // The token parts are read only when a user is present; otherwise accessToken stays null
        // and the URL is left untouched.
        LoginModel loginModel = config.getUserInfoModel();
        LoginModel.DataBean dataBean = loginModel.getData();
        if (dataBean != null) {
            accessToken = dataBean.getAccessToken();
            KidBean kid = dataBean.getKid();
            brtoken = dataBean.getUid() + "_" + kid.getId() + "_" + dataBean.getAccessToken();
        }
        // br_token is added only when the access token is non-empty. For example, /page becomes
        // /page?br_token=7_3_abc, /page?a=1 becomes /page?a=1&br_token=7_3_abc, and a URL already
        // containing br_token= is left unchanged.
        if (!TextUtils.isEmpty(accessToken)) {
            if (!url.contains("?br_token=") && !url.contains("?")) {
                url = url + "?br_token=" + brtoken;
            } else if (!url.contains("br_token=")) {
                url = url + "&br_token=" + brtoken;
            }
        }

        jswebview.loadUrl(url);
        //添加客户端支持
        jswebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_webpage;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {

        // Only ivBack has this listener, so any click plays the sound and closes the page.
        HXSound.sound().load(R.raw.ef_button).play(WebPageActivity.this);
        finish();
    }

}
