/*
 * Stand-in for the SDK's server (the game's sign-in and billing server), which can't be had here:
 * an HTTP server on 127.0.0.1, at the port that ydConfig names, answering every action ydConfig
 * names. Each request's sign is checked with the app's open key; every answer is made from the
 * request and the users this server holds. Started by the tests and the example.
 */
package com.bravitor.account.server;

import com.bravitor.account.util.security.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkServer {
    public static final int PORT = 18765;

    private final int sdkFlag;
    private final String appId;
    private final String openKey;
    private final HttpServer server;
    /** Users by userName, their password MD5s, and channel accounts (simpleCode:openUserId) to userName. */
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> channelUsers = new HashMap<>();
    /** Every request received, its action under "action". */
    private final List<Map<String, String>> requests = new ArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    public SdkServer(int sdkFlag, String appId, String openKey) throws IOException {
        this.sdkFlag = sdkFlag;
        this.appId = appId;
        this.openKey = openKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject addUser(String userName, String password) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(nextUid++));
        user.put("userName", userName);
        user.put("openId", "");
        user.put("authState", 0);
        user.put("age", 0);
        user.put("birthday", "");
        user.put("token", UUID.randomUUID().toString());
        users.put(userName, user);
        passwords.put(userName, MD5Utils.md5(password));
        return user;
    }

    public synchronized List<Map<String, String>> received(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (action.equals(request.get("action"))) {
                found.add(request);
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        try {
            Object content = signed(params) ? answer(action, params) : "sign error";
            if (content instanceof JSONObject) {
                answer.put("statusCode", 200).put("message", "success").put("content", content);
            } else {
                answer.put("statusCode", 4001).put("message", content);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        params.put("action", action);
        requests.add(params);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A json/ext request is signed as MD5(appID + json + ext + key); a form request as the middle
     * 16 hex characters of MD5(the other fields as sorted k=v&k=v + key).
     */
    private boolean signed(Map<String, String> params) {
        String expected;
        if (params.containsKey("json")) {
            expected = MD5Utils.md5(params.get("appID") + params.get("json") + params.get("ext") + openKey);
        } else {
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!entry.getKey().equals("sign")) {
                    signed.append(signed.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
                }
            }
            expected = MD5Utils.md5(signed + openKey).substring(8, 24);
        }
        return appId.equals(params.get("appID")) && expected.equals(params.get("sign"));
    }

    /**
     * The content of a good answer, or the message of a refusal.
     */
    private Object answer(String action, Map<String, String> params) throws JSONException {
        switch (action) {
            case "sdkSwitch":
                return new JSONObject().put("sdkFlag", sdkFlag);
            case "deviceActive":
            case "verify":
            case "createRole":
                return new JSONObject();
            case "reportLogin": {
                String channelUser = params.get("simpleCode") + ":" + params.get("openUserId");
                if (!channelUsers.containsKey(channelUser)) {
                    String userName = "yd" + nextUid;
                    addUser(userName, userName.substring(userName.length() - 6)).put("openId", params.get("openUserId"));
                    channelUsers.put(channelUser, userName);
                }
                return users.get(channelUsers.get(channelUser));
            }
            case "getOrder": {
                JSONObject order = new JSONObject(params.get("json"));
                return new JSONObject().put("orderNo", "YD" + System.currentTimeMillis() + nextOrder++)
                        .put("notifyUrl", "http://127.0.0.1:" + PORT + "/pay/notify")
                        .put("cpOrderNo", order.getString("orderNo"));
            }
            case "login": {
                String userName = params.get("userName");
                if (!users.containsKey(userName) || !passwords.get(userName).equals(params.get("passwd"))) {
                    return "wrong account or password";
                }
                return users.get(userName).put("token", UUID.randomUUID().toString());
            }
            case "realName": {
                JSONObject user = null;
                for (JSONObject candidate : users.values()) {
                    if (candidate.getString("uid").equals(params.get("uid"))) {
                        user = candidate;
                    }
                }
                if (user == null || !user.getString("token").equals(params.get("token"))) {
                    return "token error";
                }
                String idCard = String.valueOf(params.get("idCard"));
                if (!idCard.matches("\\d{17}[\\dXx]")) {
                    return "malformed ID number";
                }
                LocalDate birthday;
                try {
                    birthday = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (DateTimeParseException e) {
                    return "malformed ID number";
                }
                user.put("authState", 1).put("birthday", birthday.toString())
                        .put("age", Period.between(birthday, LocalDate.now()).getYears());
                return new JSONObject().put("authState", 1).put("age", user.getInt("age")).put("birthday", user.getString("birthday"));
            }
            default:
                return "unknown action " + action;
        }
    }
}
