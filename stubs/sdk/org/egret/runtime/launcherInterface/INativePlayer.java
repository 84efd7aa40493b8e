// Stand-in for the Egret native game runtime, which can't be had here: it runs no game and
// draws nothing; it only keeps the native/JS interfaces so a run or a test can play the JS side.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
