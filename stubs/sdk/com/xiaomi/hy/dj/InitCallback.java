// Stand-in for the Xiaomi billing SDK, which can't be had here: it initialises at once and
// sells nothing, so nothing is ever reported as paid.
package com.xiaomi.hy.dj;

public interface InitCallback {
    void onInitCompleted();

    void onInitFail(String msg);
}
