/*
 * Shows a full-width web page from the resource server on top of the main game activity, with a
 * back button that hides it again. The singleton builds its WebView, container and button once, in
 * init, on the first open. open attaches the views and loads the list page, and close detaches
 * them. isOpen records which of these two states is current, so EGMainActivity can block key
 * presses while the page is shown.
 */
package com.example.egret_sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.dwsdk.comm.DWUtil;

public class EGGifWebView {
    public static EGGifWebView instance;
    public static EGGifWebView ins() {
        if (instance == null) {
            instance = new EGGifWebView();
        }
        return instance;
    }
    /**
     * Set true by open and false by close; EGMainActivity reads it to consume every key press
     * while the page is visible.
     */
    public boolean isOpen = false;
    ViewGroup bannerContainer;
    WebView mWebView;
    RelativeLayout.LayoutParams viewParam;
    ImageButton btnBack;
    /**
     * Page number inserted into the list URL; nothing in this class changes it, so open always
     * loads page 1.
     */
    int page = 1;

    public void init() {
        mWebView = new WebView(EGMainActivity.instance);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation start, including the first load from open, is reported through
                // EGMessageCC as a com/openUrl message that carries the URL.
                EGMessageCC.ins().sendMess(enumMessFunType.com + "", enumMessFunCom.openUrl + "", url);
                super.onPageStarted(view, url, favicon);
            }
        });
        bannerContainer = new FrameLayout(EGMainActivity.instance);
        viewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainer.setLayoutParams(viewParam);

        btnBack = new ImageButton(EGMainActivity.instance);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        btnBack.setLayoutParams(lp);
        btnBack.setBackgroundResource(R.drawable.eg_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGGifWebView.ins().close();
            }
        });

        // The container is added to the activity once and stays attached; open and close only add
        // and remove its children.
        EGMainActivity.instance.addContentView(bannerContainer, viewParam);
    }

    public void open() {
        // A null container means init has not run yet, so the first open builds everything lazily.
        if (bannerContainer == null) {
            init();
        }
        bannerContainer.addView(mWebView);
        bannerContainer.addView(btnBack);
        mWebView.loadUrl("http://" + DWUtil.resIp + "/admin.php/index/zgif/gif_list/page/"+page+".html");
        isOpen = true;
    }

    public void close() {
        // The views are detached but not destroyed, so the next open re-adds the same WebView and
        // button.
        bannerContainer.removeAllViews();
        mWebView.removeAllViews();
        isOpen = false;
    }
}
