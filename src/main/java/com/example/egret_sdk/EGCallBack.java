/*
 * A single-method callback through which a command code reaches the host.
 */
package com.example.egret_sdk;

/**
 * 游戏层向宿主发出的命令
 */
public interface EGCallBack {
    void run(int subType);
}
