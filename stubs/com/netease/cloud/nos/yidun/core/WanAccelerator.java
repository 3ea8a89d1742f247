/*
 * Stand-in for the upload library: sends the stream over HTTP, chunk by chunk, to the upload server named by the
 * system property "upload.server" (default http://localhost:8090, the local server in stubs/server).
 */
package com.netease.cloud.nos.yidun.core;

import android.content.Context;

import com.netease.cloud.nos.yidun.exception.InvalidParameterException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WanAccelerator {
    private static AcceleratorConf conf = new AcceleratorConf();
    private static final ExecutorService UPLOADS = Executors.newCachedThreadPool();

    public static void setConf(AcceleratorConf newConf) {
        conf = newConf;
    }

    /** Starts the upload on a background thread; the callback hears its outcome there. */
    public static UploadTaskExecutor putFileByHttp(Context context, InputStream stream, File file, String uploadContext,
                                                   WanNOSObject object, Callback callback) throws InvalidParameterException {
        if (stream == null || callback == null || isEmpty(object.nosBucketName) || isEmpty(object.nosObjectName)) {
            throw new InvalidParameterException("stream, callback, bucket and object name are required");
        }
        AcceleratorConf taskConf = conf;
        UPLOADS.execute(() -> upload(taskConf, stream, object, callback));
        return new UploadTaskExecutor();
    }

    private static void upload(AcceleratorConf conf, InputStream stream, WanNOSObject object, Callback callback) {
        try (InputStream in = stream) {
            byte[] chunk = new byte[conf.chunkSize];
            long offset = 0;
            boolean complete = false;
            String response = null;
            while (!complete) {
                int length = in.readNBytes(chunk, 0, chunk.length);
                complete = length < chunk.length;
                response = putChunk(conf, object, chunk, length, offset, complete);
                offset += length;
            }
            callback.onSuccess(response);
        } catch (RefusedException e) {
            callback.onFailure(e.code, e.getMessage());
        } catch (IOException e) {
            callback.onFailure(-1, e.toString());
        }
    }

    /** A chunk that fails to cross the network is sent again, up to the configured count; a refusal is final. */
    private static String putChunk(AcceleratorConf conf, WanNOSObject object, byte[] chunk, int length, long offset,
                                   boolean complete) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return send(conf, object, chunk, length, offset, complete);
            } catch (RefusedException e) {
                throw e;
            } catch (IOException e) {
                if (attempt >= conf.chunkRetryCount) throw e;
            }
        }
    }

    private static String send(AcceleratorConf conf, WanNOSObject object, byte[] chunk, int length, long offset,
                               boolean complete) throws IOException {
        URL url = new URL(System.getProperty("upload.server", "http://localhost:8090") + "/nos?bucket="
                + URLEncoder.encode(object.nosBucketName, "UTF-8") + "&object=" + URLEncoder.encode(object.nosObjectName, "UTF-8")
                + "&offset=" + offset + "&complete=" + complete);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(conf.connectionTimeout);
            connection.setReadTimeout(conf.soTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            if (object.contentType != null) connection.setRequestProperty("Content-Type", object.contentType);
            if (!isEmpty(object.uploadToken)) connection.setRequestProperty("x-nos-token", object.uploadToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(chunk, 0, length);
            }
            int code = connection.getResponseCode();
            if (code >= 300) throw new RefusedException(code, read(connection.getErrorStream()));
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static class RefusedException extends IOException {
        final int code;

        RefusedException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
