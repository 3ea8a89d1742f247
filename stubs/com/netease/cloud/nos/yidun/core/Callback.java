/* Stand-in for the upload library: hears the outcome of one upload. */
package com.netease.cloud.nos.yidun.core;

/** Hears the outcome of one upload, on the upload's background thread. */
public interface Callback {
    void onSuccess(String response);

    void onFailure(int code, String message);
}
