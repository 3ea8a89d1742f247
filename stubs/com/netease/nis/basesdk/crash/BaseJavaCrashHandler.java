/*
 * Stand-in for the base SDK's Java crash handler. start() makes it the default uncaught-exception handler and sends
 * the start-up report; an uncaught throwable that the subclass does not intercept is sent as a crash report before
 * it is handed on to the handler that was there before. Reports are POSTed as JSON of the head/data map to the
 * report server named by the system property "upload.server" (default http://localhost:8090) + "/report".
 */
package com.netease.nis.basesdk.crash;

import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseJavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private Thread.UncaughtExceptionHandler previous;

    public abstract boolean interceptHandleException(Throwable ex);

    public abstract Map<String, String> buildCrashInfo(String logInfo);

    public abstract Map<String, String> buildStartInfo();

    public void start() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        send(buildStartInfo());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (!interceptHandleException(ex)) {
                send(buildCrashInfo(Log.getStackTraceString(ex))).get();
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "crash report not sent: " + e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    /** Sends the report on a background thread, one after another; a null report is not sent. */
    public static Future<?> send(Map<String, String> report) {
        return SENDER.submit(() -> {
            if (report == null) {
                return;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        System.getProperty("upload.server", "http://localhost:8090") + "/report").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(report).toString().getBytes(StandardCharsets.UTF_8));
                }
                Log.d("CrashHandler", "crash report sent: " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.e("CrashHandler", "crash report not sent: " + e);
            }
        });
    }
}
