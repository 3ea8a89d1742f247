/* The caller's callback of the HD image upload of one action: declared here, filled by the image upload issue. */
package com.netease.nis.alivedetected.e;

import com.netease.nis.basesdk.HttpUtil;

public class HdUploadCallback implements HttpUtil.ResponseCallBack {
    private final String actionIndex;

    public HdUploadCallback(String actionIndex) {
        this.actionIndex = actionIndex;
    }

    @Override
    public void onSuccess(String response) {
        throw new UnsupportedOperationException("HdUploadCallback.onSuccess");
    }

    @Override
    public void onError(int code, String msg) {
        throw new UnsupportedOperationException("HdUploadCallback.onError");
    }
}
