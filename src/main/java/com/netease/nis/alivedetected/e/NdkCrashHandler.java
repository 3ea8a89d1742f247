/*
 * Native crash counterpart of JavaCrashHandler. It receives the stack text of a native crash and
 * keeps only crashes that mention the SDK package or either of its two native libraries. It builds
 * the same head and data report, tagged "ndk", from userId, deviceId and startTime set beforehand
 * on the InstanceHolder instance. It builds no start-up payload.
 */
package com.netease.nis.alivedetected.e;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.crashreport.BaseNdkHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NdkCrashHandler extends BaseNdkHandler {

    public String userId;
    public String deviceId;
    public long startTime;
    public static boolean enabled = false;


    @Override
    public boolean interceptHandleException(String stackInfo) {
        return !stackInfo.contains("com.netease.nis.alivedetected.") && !stackInfo.contains("libnenn.so") && !stackInfo.contains("libalive_detected.so");
    }

    /**
     * Same layout as the Java crash report except for tag "ndk". machineInfo and extraInfo are
     * embedded as JSON strings, and a null deviceId is left out of machineInfo.
     */
    @Override
    public Map<String, String> buildCrashInfo(String logInfo) {
        JSONObject crashHeaderInfo = new JSONObject();
        JSONObject crashDataInfo = new JSONObject();
        JSONObject machineInfo = new JSONObject();
        JSONObject extraInfo = new JSONObject();
        try {
            crashHeaderInfo.put("version", "1.0.1");
            crashHeaderInfo.put("appid", "YOUR_APP_ID");
            crashHeaderInfo.put("uploadtime", System.currentTimeMillis());
            crashHeaderInfo.put("isencoded", 0);
            crashDataInfo.put("appname", "示例活体检测SDK");
            crashDataInfo.put("version", "3.2.8");
            crashDataInfo.put("packagename", "com.netease.nis.alivedetected");
            crashDataInfo.put("tag", "ndk");
            crashDataInfo.put("exceptiontype", "exception");
            crashDataInfo.put("crashinfo", logInfo);

            machineInfo.put("OS", Build.VERSION.CODENAME);
            machineInfo.put("OSVERSION", Build.VERSION.RELEASE);
            //启动时间
            machineInfo.put("STARTTIME", startTime);
            //崩溃时间
            machineInfo.put("CRASHTIME", System.currentTimeMillis());
            machineInfo.put("DEVICEID", deviceId);
            machineInfo.put("FINGERPRINT", Build.FINGERPRINT);
            machineInfo.put("MANUFACTURER", Build.MANUFACTURER);
            machineInfo.put("DEVICE", Build.DEVICE);
            machineInfo.put("MODEL", Build.MODEL);
            machineInfo.put("CPU_ABI", TextUtils.join(",", Build.SUPPORTED_ABIS));
            crashDataInfo.put("machineInfo", machineInfo.toString());
            extraInfo.put("UserId", TextUtils.isEmpty(userId) ? "" : userId);
            crashDataInfo.put("extraInfo", extraInfo.toString());
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        Map<String, String> map = new HashMap<>();
        map.put("head", crashHeaderInfo.toString());
        map.put("data", crashDataInfo.toString());
        return map;
    }

    /**
     * Returns null instead of a map, so this handler supplies no start-up payload.
     */
    @Override
    public Map<String, String> buildStartInfo() {
        return null;
    }

    /**
     * Lazily created single instance, built once when InstanceHolder is first accessed.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final NdkCrashHandler INSTANCE = new NdkCrashHandler();
    }
}
