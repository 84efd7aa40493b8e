/*
 * Places a banner ad in a container laid over the activity's content and removes it again on
 * demand. show() first clears any previous banner through close(), then builds a new FrameLayout
 * container and creates a banner loader bound to DWUtil.gdtHfId. It loads the ad into that
 * container and shows the first ad returned. hide() and close() share the same teardown, and init
 * must store the activity before show is called.
 */
package com.renravel.zrsq;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGMessageCC;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class AdHfCC {

    private final String TAG = "AdHfCC----";

    public static AdHfCC instance;

    public AdHfCC() { }

    private Activity activity;

    MMAdConfig adConfig;
    ViewGroup bannerContainer;
    RelativeLayout.LayoutParams viewParam;

    private MMBannerAd mBannerAd;
    private MMAdBanner mAdBanner;

    public static AdHfCC ins() {
        if (instance == null) {
            instance = new AdHfCC();
        }
        return instance;
    }

    /**
     * Only stores the activity; the container, config and loader are all created anew on each show
     * call.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Calling close first means repeated show calls never stack containers: the old container
        // is removed and the old ad destroyed before a new one is built.
        this.close();
        bannerContainer = new FrameLayout(activity);
        viewParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container takes wrap_content in both directions, and the bottom rule is passed to
        // addContentView along with it.
        viewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainer.setLayoutParams(viewParam);
        activity.addContentView(bannerContainer, viewParam);

        // A new loader is created on every show, replacing the one from any earlier call instead
        // of reusing it.
        mAdBanner = new MMAdBanner(activity, DWUtil.gdtHfId);
        mAdBanner.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true; // 是否支持deeplink
        adConfig.viewWidth = 300;
        // 300x45 is the requested view size; the banner renders into the bannerContainer set on
        // the next line.
        adConfig.viewHeight = 45;
        adConfig.setBannerContainer(bannerContainer);
        adConfig.setBannerActivity(activity);

        mAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoadError(MMAdError error) {
                EGMessageCC.ins().onEgretTips("横幅加载错误  " + error.toString() + "   " + error.errorCode);
            }

            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                // When the list is null or empty nothing is shown or reported, and the empty
                // container stays on screen until close.
                if(ads != null && ads.size() > 0) {
                    mBannerAd = ads.get(0);
                    mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
                        @Override
                        public void onAdRenderFail(int code, String msg) {
                            EGMessageCC.ins().onEgretTips("横幅渲染错误  " + msg + "   " + code);
                        }
                        @Override
                        public void onAdShow() { }
                        @Override
                        public void onAdDismissed() { }
                        @Override
                        public void onAdClicked() { }
                    });
                }
            }
        });
    }

    public void hide() {
        this.close();
    }

    /**
     * This takes the container off the screen and drops the config, container and banner references
     * so the next show() starts from nothing.
     */
    public void close() {
        // On the first show the container is still null and this block is skipped; otherwise the
        // container is emptied first and then detached from the parent it was added to.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        viewParam = null;
        bannerContainer = null;
        adConfig = null;
        // mBannerAd is set only after a successful load, so while a load is pending or after it
        // has failed there is nothing to destroy.
        if (mBannerAd != null)
            mBannerAd.destroy();
        mBannerAd = null;
    }
}
