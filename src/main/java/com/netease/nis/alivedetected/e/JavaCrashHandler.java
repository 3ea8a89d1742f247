/*
 * Java crash reporter for the liveness SDK. It keeps only crashes whose stack trace mentions the
 * SDK's own package, and it builds the report maps given back to BaseJavaCrashHandler: one for a
 * crash and one at start-up. Each map holds a "head" JSON string (format version, app id, upload
 * time, encoding flag) and a "data" JSON string. The instance fields are read when a report is
 * built, so userId, deviceId and startTime must be set on the InstanceHolder instance before a
 * crash for them to appear.
 */
package com.netease.nis.alivedetected.e;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.basesdk.crash.BaseJavaCrashHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaCrashHandler extends BaseJavaCrashHandler {

    public static boolean enabled = false;

    /**
     * userId, deviceId and startTime are copied into each crash report as it is built. startTime
     * stays 0 if it is never assigned.
     */
    public String userId;
    public String deviceId;
    public long startTime;

    /**
     * Returns false only when the full stack trace text contains the SDK package prefix. The
     * trailing dot in the prefix keeps packages whose names merely start the same way from
     * matching.
     */
    @Override
    public boolean interceptHandleException(Throwable ex) {
        return !Log.getStackTraceString(ex).contains("com.netease.nis.alivedetected.");
    }

    /**
     * machineInfo and extraInfo are stored as JSON strings, not nested objects, so the data
     * payload carries escaped JSON inside string fields. If a put throws, the error is logged and
     * the map still holds whatever was filled in before it.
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
            crashDataInfo.put("tag", "java");
            crashDataInfo.put("exceptiontype", "exception");
            crashDataInfo.put("crashinfo", logInfo);
            // Build.VERSION.CODENAME holds the release codename, which is "REL" on release builds;
            // it is not the OS name.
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
            // Joins the supported ABIs into one comma-separated string, for example
            // "arm64-v8a,armeabi-v7a".
            machineInfo.put("CPU_ABI", TextUtils.join(",", Build.SUPPORTED_ABIS));
            crashDataInfo.put("machineInfo", machineInfo.toString());
            // A null or empty userId is sent as "", whereas a null deviceId is dropped from
            // machineInfo, because JSONObject.put with a null value removes the key.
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
     * The start-up payload has the same head, plus app version (under "appver" rather than
     * "version"), device id and OS and device fields. It carries no timestamps other than
     * uploadtime.
     */
    @Override
    public Map<String, String> buildStartInfo() {
        JSONObject crashHeaderInfo = new JSONObject();
        JSONObject crashDataInfo = new JSONObject();
        try {
            crashHeaderInfo.put("version", "1.0.1");
            crashHeaderInfo.put("appid", "YOUR_APP_ID");
            crashHeaderInfo.put("uploadtime", System.currentTimeMillis());
            crashHeaderInfo.put("isencoded", 0);
            crashDataInfo.put("appname", "示例活体检测SDK");
            crashDataInfo.put("appver", "3.2.8");
            crashDataInfo.put("packagename", "com.netease.nis.alivedetected");
            crashDataInfo.put("open_udid", deviceId);
            crashDataInfo.put("os", Build.VERSION.CODENAME);
            crashDataInfo.put("osVersion", Build.VERSION.RELEASE);
            crashDataInfo.put("device", Build.DEVICE);
            crashDataInfo.put("model", Build.MODEL);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        Map<String, String> map = new HashMap<>();
        map.put("head", crashHeaderInfo.toString());
        map.put("data", crashDataInfo.toString());
        return map;
    }

    /**
     * Holder idiom: INSTANCE is created on the first access to InstanceHolder, and class
     * initialization makes that happen exactly once.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final JavaCrashHandler INSTANCE = new JavaCrashHandler();
    }
}
