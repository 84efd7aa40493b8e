/*
 * Loads interstitial ads through the mediation SDK and shows them as soon as they arrive. init
 * builds the loader bound to DWUtil.gdtCpId, one fixed ad config and one shared load listener.
 * Each show() reuses these three to request a new ad, and the listener displays the first ad
 * returned. init must therefore run before show, since show calls load on the loader that init
 * creates. Render failures and empty results are reported as tips through EGMessageCC.
 */
package com.renravel.zrsq;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGMessageCC;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial;
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd;

import java.util.List;

public class AdCpCC {

    private final String TAG = "AdCpCC----";

    /**
     * Single shared instance created lazily by ins(); the public constructor still allows separate
     * instances that would not share this state.
     */
    public static AdCpCC instance;

    public AdCpCC() { }

    private Activity activity;

    MMAdConfig adConfig;

    MMAdInterstitial.InsertAdListener mInsertAdListener;
    /**
     * Holds the most recently loaded interstitial, which is read straight back to call show, so it
     * acts as a holder rather than an observed stream.
     */
    private MutableLiveData<MMInterstitialAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();

    private MMAdInterstitial mHorInterstitialAd;

    public static AdCpCC ins() {
        if (instance == null) {
            instance = new AdCpCC();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;

        mHorInterstitialAd = new MMAdInterstitial(activity, DWUtil.gdtCpId);
        // onCreate runs once here, so the loader is set up before any load request from show().
        mHorInterstitialAd.onCreate();

        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true; // 是否支持deeplink
        // The requested image size is 1920x1080 and the view size is 300x450; both stay fixed for
        // every load because the config is built only once.
        adConfig.imageWidth = 1920;
        adConfig.imageHeight = 1080;
        adConfig.viewWidth = 300;
        adConfig.viewHeight = 450;
        adConfig.setInsertActivity(activity);

        mInsertAdListener = new MMAdInterstitial.InsertAdListener() {
            @Override
            public void onInsertAdLoaded(List<MMInterstitialAd> ads) {
                // Only the first ad of a non-empty list is shown and any further ads are dropped;
                // a null or empty list is recorded as error code -100 and shown as a tip.
                if (ads != null && ads.size() > 0) {
                    //在这里处理你的业务，不需要用LiveData可以忽略以下内容，这里做一个包装
                    mAd.setValue(ads.get(0));
                    mAd.getValue().show(new MMInterstitialAd.AdInsertActionListener() {
                        @Override
                        public void onAdShow() { }
                        @Override
                        public void onAdClicked() { }
                        @Override
                        public void onAdDismissed() { }
                        @Override
                        public void onAdRenderFail(int errorCode, String errorMessage) {
                            EGMessageCC.ins().onEgretTips("插屏渲染失败  " + errorCode + "  " + errorMessage);
                        }
                    });
                } else {
                    mAdError.setValue(new MMAdError(-100));
                    EGMessageCC.ins().onEgretTips("插屏播放错误  " + new MMAdError(-100));
                }
            }

            @Override
            public void onInsertAdLoadError(MMAdError error) {
                //处理错误信息，不需要LiveData，忽略以下代码
                mAdError.setValue(error);
            }
        };
    }

    /**
     * Each call starts a fresh load with the shared config and listener; the ad appears only once
     * onInsertAdLoaded fires, not when this method returns.
     */
    public void show() {
        mHorInterstitialAd.load(adConfig, mInsertAdListener);
    }

}
