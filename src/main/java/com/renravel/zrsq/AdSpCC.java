/*
 * Loads a rewarded video ad on request, shows it as soon as it arrives and forwards its outcome to
 * EGMessageCC. init creates the loader bound to DWUtil.gdtSpId and must come before show. Each
 * show builds a new config and a new listener. A load error or a playback error calls onSpFail, a
 * completed video calls onSpReward and closing calls onSpClose, so one ad can raise a reward
 * followed by a close.
 */
package com.renravel.zrsq;

import android.app.Activity;

import com.example.dwsdk.comm.DWUtil;
import com.example.egret_sdk.EGMessageCC;
import com.example.egret_sdk.util.EGComUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class AdSpCC {

    private final String TAG = "AdSpCC----";

    public static AdSpCC instance;

    public AdSpCC() { }

    private Activity activity;

    private MMAdRewardVideo mAdRewardVideo;

    public static AdSpCC ins() {
        if (instance == null) {
            instance = new AdSpCC();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;

        mAdRewardVideo = new MMAdRewardVideo(activity, DWUtil.gdtSpId);
        // Each init call replaces the loader with a new one.
        mAdRewardVideo.onCreate();
    }

    public void show() {
        EGComUtil.log(TAG + "LaunchActivity.gdt_sp_id = " + DWUtil.gdtSpId);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 1920;
        adConfig.imageHeight = 1080;

        // The reward count and name go with each request, yet the game's reward signal is driven
        // by onAdVideoComplete; onAdReward is left empty.
        adConfig.rewardCount = 1;
        adConfig.rewardName = "aaa";
        adConfig.userId = "xxx";
        adConfig.setRewardVideoActivity(this.activity);

        mAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                // After the tip, onSpFail is sent, the same signal used for playback errors below.
                EGMessageCC.ins().onEgretTips("广告播放错误  " + error.errorCode + "   " + error.errorMessage);
                EGMessageCC.ins().onSpFail();
            }
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) { }
                    @Override
                    public void onAdShown(MMRewardVideoAd ad) { }
                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd ad) {
                        // Sent only when the video completes; a skipped video fires neither this
                        // nor onSpFail.
                        EGMessageCC.ins().onSpReward();
                    }
                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd ad) { }
                    @Override
                    public void onAdClosed(MMRewardVideoAd ad) {
                        EGMessageCC.ins().onSpClose();
                    }
                    @Override
                    public void onAdClicked(MMRewardVideoAd ad) { }
                    @Override
                    public void onAdError(MMRewardVideoAd rewardVideoAd, MMAdError error) {
                        EGMessageCC.ins().onSpFail();
                    }
                });
                // The listener is attached before showAd, and the ad plays on the activity stored
                // by init as soon as it has loaded.
                ad.showAd(activity);
            }
        });
    }
}
