/*
 * Shows the own SDK's login form and keeps the logged-in account in static fields that all its
 * static calls share. login stores the app id, open key and callback, then starts the activity.
 * The form's button sends the account and the MD5 of the password through post, which signs with
 * the stored key, so login must run before any request. A successful answer becomes curAccount, is
 * saved whole under cur_account and closes the screen. realNameAuthentication and bindGameUserId
 * need that account, and logout clears it.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.security.MD5Utils;
import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The own SDK's login screen, and its account calls: the current account, real-name
 * authentication and the game user id.
 */
public class LoginSDKActivity extends Activity {
    /**
     * Set only by login, and read by every request that post builds.
     */
    private static String ydAppId;
    private static String ydOpenKey;
    /**
     * onBackPressed and toLogin call it without a null check, so login must set it before the
     * screen shows.
     */
    private static YDAccountCallback loginCallback;
    private static YDAccountSwitchCallback switchCallback;
    /**
     * Null means no own-SDK login; a successful login sets it and logout clears it.
     */
    private static YDAccountModel curAccount;

    private EditText accountInput;
    private EditText passwordInput;

    public static void login(Activity activity, String appId, String openKey, YDAccountCallback callback) {
        ydAppId = appId;
        ydOpenKey = openKey;
        loginCallback = callback;
        activity.startActivity(new Intent(activity, LoginSDKActivity.class));
    }

    /**
     * Optional: when none is registered, a change of account is not reported.
     */
    public static void registerSwitchUserCallback(YDAccountSwitchCallback callback) {
        switchCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        accountInput = addInput(layout, android.R.id.text1, "账号", InputType.TYPE_CLASS_TEXT);
        passwordInput = addInput(layout, android.R.id.text2, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(this);
        loginButton.setId(android.R.id.button1);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        layout.addView(loginButton);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the screen, and the game then hears onCancel.
        loginCallback.onCancel();
    }

    private void toLogin() {
        // The account is trimmed but the password is kept as typed, so any spaces in it count.
        String accountName = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // If either field is empty, a toast shows, nothing is sent and no callback is called.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appID", ydAppId);
        params.put("userName", accountName);
        // The server gets the lower-case hex MD5 of the password, never the typed text.
        params.put("passwd", MD5Utils.md5(password));
        post(SdkConfig.ACTIONG_LOGIN, params, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // If any of the five fields is missing, getString throws and the catch reports
                    // onError with code -1 and the raw content.
                    JSONObject user = new JSONObject(content);
                    YDAccountModel account = new YDAccountModel(user.getString("uid"), user.getString("userName"),
                            user.getString("birthday"), user.getString("authState"), user.getString("token"));
                    YDAccountModel lastAccount = curAccount;
                    curAccount = account;
                    // The raw answer is stored rather than the model, so bindGameUserId can later
                    // add fields to the same JSON.
                    PreferenceUtils.setPrefString("cur_account", content);
                    finish();
                    // This fires only when an account was already current and its uid differs. The
                    // first login, or logging in again as the same uid, does not fire it; logging
                    // in as uid 2 after uid 1 does, and it comes before onSuccess.
                    if (lastAccount != null && !lastAccount.uid.equals(account.uid) && switchCallback != null) {
                        switchCallback.callback(account);
                    }
                    loginCallback.onSuccess(0, account);
                } catch (JSONException e) {
                    loginCallback.onError(0, -1, content);
                }
            }

            @Override
            public void onFail(String error) {
                // errorOf turns statusCode and message into code and msg. When the error is not
                // JSON, both are absent, so optInt gives 0 and optString gives "".
                JSONObject answer = errorOf(error);
                loginCallback.onError(0, answer.optInt("code"), answer.optString("msg"));
            }
        });
    }

    /**
     * Sends the real name and ID number of the current account; onResult gets the server's
     * content, or the code and msg of the refusal.
     */
    public static void realNameAuthentication(Activity activity, final YDAccountCallback callback) {
        // Without a login, the refusal comes back at once in the same code/msg shape, and no
        // dialog opens.
        if (curAccount == null) {
            callback.onResult("{\"code\":-1,\"msg\":\"请先登录\"}");
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText nameInput = addInput(form, android.R.id.text1, "真实姓名", InputType.TYPE_CLASS_TEXT);
        final EditText idInput = addInput(form, android.R.id.text2, "身份证号", InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder realNameDialog = new AlertDialog.Builder(activity);
        realNameDialog.setTitle("实名认证");
        realNameDialog.setView(form);
        realNameDialog.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> params = new HashMap<>();
                params.put("appID", ydAppId);
                // uid and token are read when submit is pressed, not when the dialog opened.
                params.put("uid", curAccount.uid);
                params.put("token", curAccount.getToken());
                params.put("realName", nameInput.getText().toString().trim());
                params.put("idCard", idInput.getText().toString().trim());
                post(SdkConfig.ACTIONG_REAL_NAME, params, new RequestCallback() {
                    @Override
                    public void onSuccess(String content) {
                        callback.onResult(content);
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onResult(errorOf(error).toString());
                    }
                });
            }
        });
        // Cancel only closes the dialog; the callback gets nothing.
        realNameDialog.setNegativeButton("取消", null);
        realNameDialog.create().show();
    }

    /**
     * Adds gameUserId to the stored account JSON. It returns false when no account is current or
     * the stored text is not JSON, and true once written.
     */
    public static boolean bindGameUserId(String gameUserId) {
        if (curAccount == null) {
            return false;
        }
        try {
            JSONObject account = new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}"));
            PreferenceUtils.setPrefString("cur_account", account.put("gameUserId", gameUserId).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Clears the account locally only: no request goes to the server and the switch callback is
     * not told.
     */
    public static void logout(Activity activity) {
        curAccount = null;
        PreferenceUtils.setPrefString("cur_account", "");
    }

    public static void pause(Activity activity) {
    }

    public static void resume(Activity activity) {
    }

    public static void gameActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds one input with the given id, hint and input type, adds it to the layout and returns
     * it so its text can be read later.
     */
    private static EditText addInput(LinearLayout layout, int id, String hint, int inputType) {
        EditText input = new EditText(layout.getContext());
        input.setId(id);
        input.setHint(hint);
        input.setInputType(inputType);
        layout.addView(input);
        return input;
    }

    /**
     * Signs the values as they are, then sends them form-encoded, as the server decodes them.
     */
    private static void post(String url, Map<String, Object> params, RequestCallback callback) {
        // The sign covers the sorted, unencoded values with the key appended. The values are
        // URI-encoded afterwards, so a userName of "a b" is signed as "a b" but sent as "a%20b".
        String sign = SignUtils.getSign16(PackageUtils.mapToString(params), ydOpenKey);
        Map<String, Object> encoded = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            encoded.put(entry.getKey(), Uri.encode(String.valueOf(entry.getValue())));
        }
        // sign is appended after the sorted pairs and is not part of the string it signs.
        ControlModel.getInstance().getRequest(url, PackageUtils.mapToString(encoded) + "&sign=" + sign, callback);
    }

    /**
     * The code and msg of a refused request, from the server's statusCode and message.
     */
    private static JSONObject errorOf(String error) {
        // A parse failure returns whatever was put so far: an empty object for non-JSON, or only
        // code when statusCode is present but message is missing.
        JSONObject result = new JSONObject();
        try {
            JSONObject answer = new JSONObject(error);
            result.put("code", answer.getInt("statusCode"));
            result.put("msg", answer.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
