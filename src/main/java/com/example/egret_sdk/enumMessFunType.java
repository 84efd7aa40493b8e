package com.example.egret_sdk;

/**
 * First field of every message, compared by constant name as text.
 */
enum enumMessFunType {
	com,        // 平台
    ad,  // 广告
	event
}
