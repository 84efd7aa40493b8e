package com.example.egret_sdk;

/**
 * Three states in ordinal order: start 0, finish 1, fail 2.
 */
enum enumLayerResult {
    start,  // 开始
    finish,
    fail,       // 失败
}
