// Stand-in for the Xiaomi ad mediation SDK, which can't be had here: a plain local ad service that
// answers on the caller's thread and shows only placeholder ads.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public boolean supportDeeplink;
    public int rewardCount;
    public String rewardName;
    public String userId;

    private Activity insertActivity;
    private ViewGroup bannerContainer;

    public void setRewardVideoActivity(Activity activity) {
    }

    public void setInsertActivity(Activity activity) {
        insertActivity = activity;
    }

    public void setBannerActivity(Activity activity) {
    }

    public void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
    }

    /** Read by the interstitial loader: the activity the ad is shown over. */
    public Activity getInsertActivity() {
        return insertActivity;
    }

    /** Read by the banner loader: the view group the banner is put into. */
    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }
}
