/* Hands the outcome of one image upload on to the caller's callback: declared here, filled by the image upload issue. */
package com.netease.nis.alivedetected.e;

import com.netease.cloud.nos.yidun.core.Callback;
import com.netease.nis.basesdk.HttpUtil;

import java.io.File;

public class NosUploadCallback implements Callback {
    private final File file;
    private final HttpUtil.ResponseCallBack uploadCallback;

    public NosUploadCallback(File file, HttpUtil.ResponseCallBack uploadCallback) {
        this.file = file;
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onSuccess(String response) {
        throw new UnsupportedOperationException("NosUploadCallback.onSuccess");
    }

    @Override
    public void onFailure(int code, String message) {
        throw new UnsupportedOperationException("NosUploadCallback.onFailure");
    }
}
