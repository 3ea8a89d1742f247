/* The caller's callback of the HD image upload of one action: a failure is reported with code "5". */
package com.netease.nis.alivedetected.e;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

public class HdUploadCallback implements HttpUtil.ResponseCallBack {
    private final String actionIndex;

    public HdUploadCallback(String actionIndex) {
        this.actionIndex = actionIndex;
    }

    @Override
    public void onSuccess(String response) {
        Logger.d("AliveDetector", "高清照上传成功 actionIndex:" + actionIndex);
    }

    @Override
    public void onError(int code, String msg) {
        ErrorReporter.getInstance().report("5", "", "", "上传高清照失败 actionIndex:" + actionIndex + " " + code + ":" + msg, "");
    }
}
