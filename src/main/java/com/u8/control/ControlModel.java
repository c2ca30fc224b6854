/*
 * Gives each request its own worker thread, which posts the form body, reads and parses the
 * answer, then hands the outcome to the main looper so callbacks can touch views. The single
 * instance holds no state, and toLogin is only another name for getRequest.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the SDK's requests to its server. The server answers
 * {"statusCode":200,"message":"…","content":{…}}: 200 hands the content to onSuccess, any other
 * answer goes whole to onFail. The request runs off the main thread, the callback on it.
 */
public class ControlModel {
    private static ControlModel instance;

    private ControlModel() {
    }

    public static ControlModel getInstance() {
        if (instance == null) {
            instance = new ControlModel();
        }
        return instance;
    }

    public void toLogin(String url, String content, RequestCallback callback) {
        getRequest(url, content, callback);
    }

    /**
     * POSTs content, an already form-encoded string, to url.
     */
    public void getRequest(final String url, final String content, final RequestCallback callback) {
        // There is no pool or queue: concurrent requests run in parallel, and their callbacks
        // arrive in whatever order the answers do.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                boolean success = false;
                // Connection errors, timeouts, HTTP error statuses (getInputStream throws for
                // them) and non-JSON bodies all end in the catch below.
                try {
                    answer = post(url, content);
                    JSONObject answerObj = new JSONObject(answer);
                    // A missing statusCode reads as 0 and counts as failure, as does any JSON
                    // answer that is not 200; both keep the full answer text.
                    if (answerObj.optInt("statusCode") == 200) {
                        success = true;
                        // content is passed on as text, and onSuccess gets "{}" when the key is
                        // absent.
                        answer = answerObj.optString("content", "{}");
                    }
                } catch (Exception e) {
                    // No answer: told in the server's own form, so that every onFail reads one shape.
                    answer = "{\"statusCode\":-1,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
                }
                // The Runnable below needs final copies to capture.
                final boolean ok = success;
                final String result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(result);
                        }
                    }
                });
            }
        }).start();
    }

    private String post(String url, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both waits are capped at 10 seconds, so a silent server ends in the catch with
        // statusCode -1.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream gives no more bytes, collecting the whole body.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the answer names.
            return body.toString("UTF-8");
        } finally {
            // The connection is released even when reading the answer fails.
            connection.disconnect();
        }
    }
}
