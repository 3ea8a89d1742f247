/*
 * Sends error reports, one JSON object each, to the report server named by the system property "upload.server"
 * (default http://localhost:8090), on a background thread; a report that cannot be sent is only logged.
 */
package com.netease.nis.alivedetected.e;

import com.netease.nis.basesdk.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every caller shares this one instance, created when the class loads, so all reports from the SDK
 * pass through the same sender.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();
    /**
     * A single worker thread sends reports one at a time, in the order report was called; nothing
     * here shuts it down.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once: the JSON is built and posted later on the sender thread, so the caller
     * never waits on the network and never sees a failure.
     */
    public void report(String code, String token, String businessId, String message, String extra) {
        sender.execute(() -> {
            try {
                JSONObject report = new JSONObject();
                report.put("code", code);
                report.put("token", token);
                report.put("businessId", businessId);
                report.put("message", message);
                report.put("extra", extra);
                // The server address is read again for each report, so a property set after this
                // instance exists still applies; CrashReportTest sets it to its own server's port.
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        System.getProperty("upload.server", "http://localhost:8090") + "/report").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(report.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the server's answer, so the exchange is complete
                // before the connection is closed.
                Logger.d("AliveDetector", "error report sent:" + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Logger.e("AliveDetector", "error report not sent:" + e);
            }
        });
    }
}
