/*
 * Names of platform actions exchanged with the game under the com category.
 */
package com.example.egret_sdk;

enum enumMessFunCom {
    // 平台功能

    toaster,
    tips,
    nativeInfo,
    gif,
    back,
    exit,
    openUrl,         //网址
}
