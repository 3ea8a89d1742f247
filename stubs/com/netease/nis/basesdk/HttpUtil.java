/* Stand-in for the base SDK's HTTP helper: the callback that callers of an upload give. */
package com.netease.nis.basesdk;

public class HttpUtil {

    public interface ResponseCallBack {
        void onSuccess(String response);

        void onError(int code, String msg);
    }
}
