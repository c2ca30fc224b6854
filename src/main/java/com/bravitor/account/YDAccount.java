/*
 * Routes a game's lifecycle, account and pay calls to one or both back ends, chosen at runtime by
 * a server answer. init stores the activity, app id, open key and game callback in static fields,
 * builds a main-thread Handler, then calls getSdkSwitchParam. A successful answer sets sdkFlag and
 * posts message 0, whose handler starts BraviTorSDK, the local login/pay stack through initMySDK,
 * or both. Every later call branches on sdkFlag, so init must come first. Calls made before the
 * answer see the default 0, which equals SdkConfig.SDK_CHANNEL. In SDK_BRAVITOR mode, init may
 * finish only in onRequestPermissionsResult.
 */
package com.bravitor.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends each lifecycle, account and pay call to BraviTorSDK, to
 * LoginSDKActivity/YdPay, or to both. The choice depends on sdkFlag.
 */
public class YDAccount {
    /**
     * Created by the first getInstance call and kept in this static field from then on.
     */
    private static YDAccount instance;
    /**
     * Game callback set by init. Most methods call it without a null check, so init must run
     * before them.
     */
    public static YDCallBack mYDCallBack;
    /**
     * Set only by a successful SDK_BRAVITOR login. submitExtraData passes it to YdPay.createRole.
     */
    public String curYdUserId;


    /**
     * Back-end mode. It stays 0 until the switch request answers, then holds the server's sdkFlag.
     * A value that matches none of the three SdkConfig modes makes most methods do nothing.
     */
    private int sdkFlag = 0;
    /**
     * Guards only the permission-result path. Once it is set, a later 204 result or
     * READ_PHONE_STATE result does not call initChannel again. The direct initChannel calls in
     * initMySDK neither read nor set it.
     */
    public static boolean isGetPre = false;
    /**
     * Static copies of init's arguments. The handler, the permission callback, the switch request
     * and exitDialog read them from here.
     */
    public static Activity ydActivity;
    public static String ydAppId;
    public static String ydOpenKey;
    /**
     * Taken from ydActivity in init. initMySDK uses it for its permission checks.
     */
    public PackageManager packageManager;
    public String packageName;

    /**
     * Built in init on the main looper. The switch request's success callback posts to it, so SDK
     * start-up runs on the UI thread whatever thread delivers the network answer.
     */
    Handler mhandle;


    private YDAccount() {

    }

    public static YDAccount getInstance() {
        if (null == instance) {
            instance = new YDAccount();
        }
        return instance;
    }


    /**
     * Only SDK_CHANNEL forwards these lifecycle calls. SDK_CHANNEL_BRAVITOR does not.
     */
    public void onStart() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onStart();
        }
    }

    public void onStop() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onStop();
        }
    }

    public void onDestroy() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onNewIntent(intent);
        }

    }

    public void onRestart() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onRestart();
        }
    }

    /**
     * SDK_BRAVITOR shows its own exit dialog. The other modes let BraviTorSDK handle exit.
     */
    public void exit() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().exit();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR)
            exitDialog();
    }

    public String getChannelInfo() {
        return SdkConfig.CHANNEL;
    }

    /**
     * In SDK_BRAVITOR, curYdUserId is only set by a successful login. Before that the role is
     * created with a null user id.
     */
    public void submitExtraData(String userInfo) {
        Log.e("hz", "userInfo:" + userInfo);
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            // Both channel modes send the same string twice: once as user info and once as a
            // role-creation event.
            BraviTorSDK.getInstance().submitUserInfor(userInfo);
            BraviTorSDK.getInstance().onEventCreateRole(userInfo);
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            // The role info is saved to preferences under role_info before YdPay is told of the
            // new role.
            PreferenceUtils.setPrefString("role_info", userInfo);
            YdPay.getInstance().createRole(curYdUserId, userInfo);
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("hz", "grantResults = " + grantResults);
        Log.e("hz", "requestCode = " + requestCode);
        Log.e("hz", "permissions = " + permissions);
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            // 204 is the request initMySDK sends when READ_PHONE_STATE is denied on a device not
            // yet marked active. Any 204 result completes init, whatever the user chose.
            // initChannel runs at most once, but every 204 result tells the game "init success".
            if (requestCode == 204) {
                if (!isGetPre) {
                    isGetPre = true;
                    YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                }
                if (mYDCallBack != null) {
                    mYDCallBack.onInitResult("init success");
                }
            }
            // Any other request code whose array includes READ_PHONE_STATE also triggers
            // initChannel, but sends no init result to the game. A 205 result holds only
            // WRITE_EXTERNAL_STORAGE, so the loop does nothing for it.
            for (int i = 0; i < permissions.length; i++) {
                Log.e("hz", permissions[i]);
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (!isGetPre) {
                        isGetPre = true;
                        Log.e("hz", "permissions :" + isGetPre);
                        YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                    }

                }
            }


        }
    }

    /**
     * Asks the server which back end to use. The map holds the app id, an empty JSON object and
     * BraviTorSDK's ext info, both URL-encoded, and a sign. SignUtils computes the sign from the
     * unencoded json and ext together with the app id and open key.
     */
    public void getSdkSwitchParam() {
        String ext = BraviTorSDK.getInstance().getExtInfo(ydActivity);
        String json = "{}";
        HashMap<String, String> cacheParams = new HashMap<>();
        try {
            cacheParams.put("appID", ydAppId);
            cacheParams.put("json", URLEncoder.encode(json, "UTF-8"));
            cacheParams.put("ext", URLEncoder.encode(ext, "UTF-8"));
            cacheParams.put("sign", URLEncoder.encode(SignUtils.getSign(ydAppId, json, ext, ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_SDK_SWITCH, PackageUtils.mapToString(cacheParams), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "SWITCH:" + content);
                try {
                    JSONObject contentObj = new JSONObject(content);
                    // A reply without an integer sdkFlag throws JSONException. The exception is
                    // only printed, so nothing is posted to the handler and the game never gets an
                    // init result.
                    sdkFlag = contentObj.getInt("sdkFlag");
                    mhandle.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                mYDCallBack.onInitResult(response);
            }
        });
    }

    /**
     * Stores the arguments in static fields shared with the callbacks. A second call replaces them
     * and sends a new switch request.
     */
    public void init(Activity activity, String appId, String openKey, YDCallBack ydCallBack) {
        this.mYDCallBack = ydCallBack;
        this.ydActivity = activity;
        this.ydAppId = appId;
        this.ydOpenKey = openKey;

        packageManager = ydActivity.getPackageManager();
        packageName = ydActivity.getPackageName();
        // Only message 0 is handled. It starts the back end(s) for the sdkFlag the server
        // returned. In SDK_CHANNEL_BRAVITOR, BraviTorSDK starts before initMySDK, and both get the
        // same game callback.
        mhandle = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (sdkFlag == SdkConfig.SDK_CHANNEL) {//渠道SDK

                            BraviTorSDK.getInstance().initSDK(ydActivity, mYDCallBack);

                        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
                            initMySDK();
                            // Switch-user events from the login screen reach the game as
                            // onSwitchAccount. The account passed in is not forwarded.
                            LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
                                @Override
                                public void callback(YDAccountModel curAccountInfo) {
                                    mYDCallBack.onSwitchAccount();
                                }
                            });

                        } else if (sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道+悠点
                            BraviTorSDK.getInstance().initSDK(ydActivity, mYDCallBack);
                            initMySDK();
                            LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
                                @Override
                                public void callback(YDAccountModel curAccountInfo) {
                                    mYDCallBack.onSwitchAccount();
                                }
                            });

                        }
                        break;
                }

            }
        };

        // Nothing is initialised until this request answers. On failure sdkFlag keeps its old
        // value and the game gets the failed answer as its init result.
        getSdkSwitchParam();
    }

    /**
     * On a first run without READ_PHONE_STATE, init waits
     * for request 204's result. A device already marked active, or a granted permission, inits at
     * once. The write storage request then goes out under 205.
     */
    public void initMySDK() {
        int per = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE
                , packageName);
        if (per == PackageManager.PERMISSION_DENIED) {
            // Preferences are initialised with the activity before is_device_active is read.
            PreferenceUtils.initPreferenceUtils(ydActivity);
            if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
                // Both permissions go out together as request 204. Init then continues in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(ydActivity, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 204);
                Log.e("hz", "npp:");

            } else {
                // A device already marked active inits at once without asking for anything. Only
                // the granted branch below goes on to ask for write storage.
                YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                mYDCallBack.onInitResult("init success");
                Log.e("hz", "nopp:init");
            }

        } else {
            YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
            mYDCallBack.onInitResult("init success");
            Log.e("hz", "hpp:");
            // Write storage is asked for under 205 only after init has been reported, so its
            // result cannot hold init back.
            int per_WRITE_EXTERNAL_STORAGE = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , packageName);
            if (per_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_DENIED) {
                Log.e("hz", "hpp:WRITE_EXTERNAL_STORAGE");

                ActivityCompat.requestPermissions(ydActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 205);
            }
        }
    }

    /**
     * 初始化dataEye
     *
     * @param activity
     * @param dataEyeId
     */
    public void initDataEye(Activity activity, String dataEyeId) {
        Log.e("hz", "dataEyeId = " + dataEyeId);
    }

    /**
     * 初始化热云
     *
     * @param activity
     * @param reYunId
     */
    public void initReYun(Activity activity, String reYunId) {

        Log.e("hz", "reYunAppKey: " + reYunId);
    }

    /**
     * 初始化今日头条用户信息传递
     *
     * @param activity
     * @param touTiaoId
     */
    public void initTouTiaoData(Activity activity, int touTiaoId) {
        Log.e("hz", "touTiaoId = " + touTiaoId);
    }

    /**
     * In SDK_BRAVITOR, the outcome of LoginSDKActivity's login is turned into a JSON string and
     * passed to onLoginResult.
     */
    public void login(final Activity activity) {
        Log.e("hz", "login:");
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            BraviTorSDK.getInstance().login();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            LoginSDKActivity.login(activity, ydAppId, ydOpenKey, new YDAccountCallback() {
                @Override
                public void onSuccess(int type, YDAccountModel account) {
                    // The success JSON has uid, key set to the account name, birthday, authState,
                    // a fixed openId of yd, the token and the channel. A failed put leaves
                    // curYdUserId unset, but the partly filled object is still sent.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("uid", account.uid);
                        obj.put("key", account.accountName);
                        obj.put("birthday", account.birthday);
                        obj.put("authState", account.authState);
                        obj.put("openId", "yd");
                        obj.put("token", account.getToken());
                        obj.put("channelId", SdkConfig.CHANNEL);
                        curYdUserId = account.uid;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(obj.toString());
                }

                @Override
                public void onCancel() {
                    // Cancel goes through the same onLoginResult with code 100. Unlike the success
                    // JSON, it has a code field.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", 100);
                        obj.put("msg", "cancel login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(obj.toString());
                }

                @Override
                public void onError(int type, int errorCode, String errorMsg) {
                    JSONObject obj = new JSONObject();
                    try {
                        // Errors pass the SDK's own code and message through unchanged.
                        obj.put("code", errorCode);
                        obj.put("msg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(obj.toString());
                }

                @Override
                public void onResult(String msg) {
                    // Authentication info goes to its own game callback, not to onLoginResult.
                    mYDCallBack.onAuthenticationInfo(msg);
                }
            });
        }
    }


    /**
     * Channel modes do nothing here. In SDK_BRAVITOR only onResult is forwarded.
     */
    public void goRealName(final Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            // Uses the stored ydActivity rather than the activity argument. Only onResult reaches
            // the game.
            LoginSDKActivity.realNameAuthentication(ydActivity, new YDAccountCallback() {
                @Override
                public void onSuccess(int type, YDAccountModel account) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(int type, int errorCode, String errorMsg) {
                }

                @Override
                public void onResult(String msg) {
                    mYDCallBack.onAuthenticationInfo(msg);
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            BraviTorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            // In SDK_BRAVITOR, activity results go to LoginSDKActivity. The channel modes pass
            // them to BraviTorSDK.
            LoginSDKActivity.gameActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause(Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            BraviTorSDK.getInstance().onPause();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            LoginSDKActivity.pause(activity);
        }
    }

    public void onResume(Activity activity) {

        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            BraviTorSDK.getInstance().onResume();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            LoginSDKActivity.resume(activity);
        }

    }

    /**
     * In SDK_BRAVITOR a logout is also reported to the game as an account switch.
     */
    public void logout(Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            BraviTorSDK.getInstance().logout();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            LoginSDKActivity.logout(activity);
            mYDCallBack.onSwitchAccount();
        }
    }

    /**
     * Binding is only possible in SDK_BRAVITOR. Every other mode returns false.
     */
    public boolean bindGameUserId(String gameUserId) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {//渠道
            return false;
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {//悠点SDK
            return LoginSDKActivity.bindGameUserId(gameUserId);
        }
        return false;
    }

    /**
     * Unlike login, SDK_CHANNEL_BRAVITOR pays through YdPay. Only plain SDK_CHANNEL pays through
     * BraviTorSDK.
     */
    public void pay(Context ctx, String orderId, String orderName, String userId, String productNo, int price, String userpara, String payTitle) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {

            // ctx and payTitle are not passed to BraviTorSDK.
            BraviTorSDK.getInstance().pay(orderId, orderName, userId, productNo, price, userpara);

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            YdPay.getInstance().pay(ctx, orderId, orderName, userId, productNo, price, userpara, payTitle, new OnYdPayListener() {
                @Override
                public void onPayResult(int code, String msg) {
                    // Only the message reaches the game. YdPay's code is not forwarded.
                    mYDCallBack.onPayResult(msg);
                }
            });
        }
    }

    /**
     * Confirming finishes ydActivity and then kills the current process at once, so callbacks that
     * finish would trigger may not get to run. The negative button only closes the dialog.
     */
    public void exitDialog() {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(ydActivity);
        alterDiaglog.setTitle("是否退出游戏");
        alterDiaglog.setMessage("大佬再玩一会吧 ~~~");
        alterDiaglog.setPositiveButton("确定退出", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                ydActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        alterDiaglog.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alterDiaglog.create().show();
    }
}
