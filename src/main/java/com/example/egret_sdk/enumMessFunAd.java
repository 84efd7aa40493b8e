/*
 * Names of ad actions exchanged with the game under the ad category.
 */
package com.example.egret_sdk;

enum enumMessFunAd {
    onReward,
    onSpFail,   // 播放失败
    onSpClose,  //播放关闭
    onPlayCp,  // 播放插屏
    onPlaySp,
    onPlayHf,
    onHideHf,
}
