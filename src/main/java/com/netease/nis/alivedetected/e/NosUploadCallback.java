/* Hands the outcome of one image upload on to the caller's callback. */
package com.netease.nis.alivedetected.e;

import com.netease.cloud.nos.yidun.core.Callback;
import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import java.io.File;

/**
 * Adapts the upload library's Callback to HttpUtil.ResponseCallBack, logging each outcome under
 * the file's name before passing it on unchanged.
 */
public class NosUploadCallback implements Callback {
    private final File file;
    /**
     * Both paths call this without a check, so a null callback throws inside the upload's own
     * callback.
     */
    private final HttpUtil.ResponseCallBack uploadCallback;

    public NosUploadCallback(File file, HttpUtil.ResponseCallBack uploadCallback) {
        this.file = file;
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onSuccess(String response) {
        // The file is used only for its name in the log lines; it is not read here.
        Logger.d("AliveDetector", "uploaded " + file.getName() + ":" + response);
        uploadCallback.onSuccess(response);
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.e("AliveDetector", "upload of " + file.getName() + " failed:" + code + " " + message);
        uploadCallback.onError(code, message);
    }
}
