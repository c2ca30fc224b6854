/*
 * Connects a game to the IGPApi account and payment SDK and to a backend reached through
 * ControlModel, using one shared instance. initSDK stores the Activity and callback, reports
 * device activation once, and obtains the SDK object asynchronously; the SDK's init result reaches
 * the game through YDCallBack. After login, the SDK identity is reported to the backend. The reply
 * sets ydUid, is passed to onLoginResult, and is saved to preferences and a file. Role data from
 * submitUserInfor and onEventCreateRole fills the fields and preference entry that a later pay
 * reads when it requests a server order and then opens the SDK purchase.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.security.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds login identity and role state in instance fields shared across callbacks. Most requests
 * build a parameter map, sign it with YDAccount.ydOpenKey through SignUtils, and send it with
 * ControlModel.
 */
public class BraviTorSDK {

    /**
     * Created on the first getInstance call and reused afterwards; the constructor is private, so
     * all callers share one set of fields.
     */
    private static BraviTorSDK instance;

    private Activity activity;
    /**
     * Assigned only inside the GPApiFactory callback started by initSDK, so login, logout, exit,
     * submitUserInfor and purchases need that callback to have run first.
     */
    private IGPApi mIGPApi;
    /**
     * JSON text from PackageUtils.buildExt; getExtInfo rebuilds it when empty and adds uid and
     * channelId to a parsed copy for each request.
     */
    public String extInfo;

    public YDCallBack mYDCallBack;

    private String notifyUrl = "";

    /**
     * Backend identity, filled from the reportLogin reply; it is empty until then, so requests
     * made before login send an empty uid.
     */
    private String ydUid = "";
    private String ydUserName = "";
    private String ydOpenId = "";

    /**
     * SDK account name and login uin, set by mUserObsv on a successful login and sent to the
     * backend by reportLogin and getPayOrderId.
     */
    private String guopanUserName = "";
    private String guopanOpenId = "";


    /**
     * roleName, serverId and serverName are set by submitUserInfor and read by payGuopan; they
     * stay empty if no role data was submitted.
     */
    private String roleId = "";
    private String roleName = "";
    private String serverName = "";
    private String serverId = "";



    private BraviTorSDK(){

    }

    public static BraviTorSDK getInstance() {
        if (instance == null) {
            instance = new BraviTorSDK();
        }
        return instance;
    }

    /**
     * Must run before the other entry points, since it sets activity and mYDCallBack, which every
     * callback uses. Device activation runs only while the is_device_active preference is false.
     * That flag is set only on a successful activation reply, so a failed attempt is retried on
     * the next initSDK.
     */
    public void initSDK(final Activity mactivity, final YDCallBack ydCallBack) {
        activity = mactivity;
        mYDCallBack = ydCallBack;

        extInfo = PackageUtils.buildExt(activity);
        // Preferences are initialized here, before the activation flag below is read and before
        // any later preference access.
        PreferenceUtils.initPreferenceUtils(activity);
        if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
            deviceActive();
        }

        initGuopan();
    }

//    初始化国畔账号系统
    private void initGuopan(){

        // The SDK object arrives asynchronously, so observer registration and initSdk happen
        // inside the callback and use the delivered instance; init completion is reported through
        // mInitObsv.
        GPApiFactory.getGPApiForMarshmellow(activity, new Callback() {
            @Override
            public void onCallBack(IGPApi igpApi) {
                mIGPApi = igpApi;
                mIGPApi.setLogOpen(false);
                mIGPApi.onCreate(activity);
                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                    @Override
                    public void onSdkLogout() {
                        //转化至登录界面
                        Log.e("hz","onSdkLogout");
                        // A logout started inside the SDK notifies the game of an account switch
                        // first and then of the logout, in that order.
                        mYDCallBack.onSwitchAccount();
                        mYDCallBack.onLogout();
                    }

                    @Override
                    public void onSdkSwitchAccount() {
                        //此回调表示SDK内部已经完成了切换账号操作，开发者需要转化至登录界面，并监听mUserObsv回调
                        Log.e("hz","onSwitchAccount");
                        mYDCallBack.onSwitchAccount();
                    }
                });
                mIGPApi.initSdk(activity, SdkConfig.APP_ID, SdkConfig.APP_KEY,mInitObsv);
            }
        });



    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.e("hz", "grantResults = " + grantResults);
        Log.e("hz", "requestCode = " + requestCode);
        Log.e("hz", "permissions = " + permissions);
    }

    private void toVerify(String openid,String token,String verifySign) {
        String content = "";
        Map<String, Object> params = new HashMap<>();
        try {

            params.put("openid",openid);
            params.put("token",token);
            params.put("ewanSign",verifySign);
            params.put("appCode",SdkConfig.APP_ID);
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
            content =  PackageUtils.mapToString(params) + "&sign=" + sign;


        } catch (Exception e) {
            e.printStackTrace();
        }

        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_VERIFY, content, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz","content:" + content);
                reportLogin();
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    private void getRealNameInfo(){

    }

    /**
     * Signs the appID, the raw "{}" content and the current ext text with SignUtils.getSign, then
     * URL-encodes json, ext and the signature as parameter values. On success it sets
     * is_device_active so initSDK skips this call afterwards; failures are ignored.
     */
    public void deviceActive() {
        String content = "{}";
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("appID", YDAccount.ydAppId);
            params.put("json", URLEncoder.encode(content, "UTF-8"));
            params.put("ext", URLEncoder.encode(getExtInfo(activity), "UTF-8"));
            params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, getExtInfo(activity), YDAccount.ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, PackageUtils.mapToString(params), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                PreferenceUtils.setPrefBoolean("is_device_active", true);
                Log.e("hz","content:" + content);
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Stores price, orderName and reservedParams as JSON under the game's orderId in preferences.
     * The default order handler in getPayOrderId finds them there by the cpOrderNo the server
     * returns. Passing a null callback selects that default handler, which opens the SDK purchase.
     */
    public void pay(String orderId, String orderName, String userId, String productNo, int price, String reParams) {

        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("price", price);
            jsonContent.put("orderName", orderName);
            jsonContent.put("reservedParams", reParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jsonContent.toString();
        PreferenceUtils.setPrefString(orderId, content);
        getPayOrderId(orderId, orderName, productNo, price, reParams, ydUid, null);
    }

    /**
     * Starts the SDK login; the result goes to mUserObsv, which continues to reportLogin only on
     * error code 0.
     */
    public void login() {

        Log.e("hz","guopan.login");
        mIGPApi.login(activity,mUserObsv);
    }

//  国畔登录结果回调
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        // Any nonzero error code ends the login here with no callback to the game.
        @Override
        public void onFinish(GPUserResult userResult) {
        	switch (userResult.mErrCode) {
        	case 0: {
                guopanUserName = mIGPApi.getAccountName();
                guopanOpenId = mIGPApi.getLoginUin();
                Log.e("hz", "mIGPApi:"+mIGPApi.getLoginUin());


                reportLogin();
                break;
            }
        	default:
        		break;
        	}
        }
    };

    /**
     * Only an init error code of 0 reaches the game through onInitResult; other codes are logged
     * and dropped. The log records whether a login token exists, not the token itself.
     */
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult initResult) {
            Log.i("hz","GPSDKInitResult mInitErrCode: "+ initResult.mInitErrCode);
            Log.i("hz","loginToken present: " + !TextUtils.isEmpty(mIGPApi.getLoginToken()));
            switch (initResult.mInitErrCode) {
                case 0:

                    mYDCallBack.onInitResult("init success");
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Exchanges the SDK identity for a backend account. The signature is computed while nickName
     * holds the name URL-encoded once; nickName is then encoded a second time for sending. For
     * example, "a b" is signed as "a+b" and sent as "a%2Bb". The sign value is appended after the
     * map text.
     */
    private void reportLogin() {
        String content = "";
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("appID", YDAccount.ydAppId);
            params.put("ext", getExtInfo(activity));
            params.put("nickName", URLEncoder.encode(guopanUserName,"UTF-8"));
            params.put("simpleCode", SdkConfig.CHANNEL);
            params.put("openUserId", guopanOpenId);
            params.put("channelId",MutilChannelPackageUtils.getChannelFromMeta());
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
            String neckname = URLEncoder.encode(params.get("nickName").toString(), "UTF-8");
            params.put("nickName", neckname);
            content = PackageUtils.mapToString(params) + "&sign=" + sign;
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // On success the reply must hold uid, userName, openId, authState, age, birthday and
        // token. A missing key throws JSONException, which skips onLoginResult and saving, though
        // fields read before that key are already set.
        ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN, content, new RequestCallback() {
            @Override
            public void onSuccess(String content) {

            	Log.e("hz", "reportLogin success");

                try {
                	JSONObject contentObj = new JSONObject(content);
                    ydUid = contentObj.getString("uid");
                    ydUserName = contentObj.getString("userName");
                    ydOpenId = contentObj.getString("openId");
                    String authState = contentObj.getString("authState");
                    String age = contentObj.getString("age");
                    String birthday = contentObj.getString("birthday");
                    String token = contentObj.getString("token");
                    // The game receives the reply repackaged, with userName under "key" and
                    // channelId taken from SdkConfig.CHANNEL.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uid", ydUid);
                        jsonObject.put("key", ydUserName);
                        jsonObject.put("openId", ydOpenId);
                        jsonObject.put("authState", authState);
                        jsonObject.put("birthday", birthday);
                        jsonObject.put("age", age);
                        jsonObject.put("token", token);
                        jsonObject.put("channelId", SdkConfig.CHANNEL);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The game is notified before the account is saved locally.
                    mYDCallBack.onLoginResult(jsonObject.toString());
                    saveUserInfoInLogin(contentObj);
                    getRealNameInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A failure body is expected as JSON with statusCode and message, which are shown
                // in a long toast; a body that is not such JSON only prints a stack trace.
                try {

                    JSONObject contentObj = new JSONObject(error);
                    int errorCode = contentObj.getInt("statusCode");
                    String message = contentObj.getString("message");
                    Toast.makeText(activity,"登录异常 错误码:" + errorCode + "  错误信息:" + message,Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Parses the role JSON and uploads it to the SDK. The type string picks mType: "2" or
     * "createRole" give 102, "levelUp" or "3" give 101, and "enterServer" or any unknown type give
     * 100. rolelevel, rolename, zoneid, zonename, balancenum and vip are required; a missing one
     * throws JSONException before the upload and before the role fields below change.
     */
    public void submitUserInfor(String userExtraData) {

        try {
            GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
            JSONObject contentObj = new JSONObject(userExtraData);
            Map<String, String> extraMap = new HashMap<String, String>();
            String type = contentObj.getString("type");

            if (type.equals("2")) {
                gpsdkPlayerInfo.mType = 102;
                Log.e("hz", "createRole");
            } else if (type.equals("createRole")) {
                gpsdkPlayerInfo.mType = 102;
                Log.e("hz", "createRole");
            } else if (type.equals("enterServer")) {
                gpsdkPlayerInfo.mType = 100;
                Log.e("hz", "enterServer");
            } else if (type.equals("levelUp") || type.equals("3")) {
                gpsdkPlayerInfo.mType = 101;
                extraMap.put("lvuptime", String.valueOf(System.currentTimeMillis()));
                Log.e("hz", "levelUp");
            } else {
                gpsdkPlayerInfo.mType = 100;
                Log.e("hz", "notifyZone");
            }
            gpsdkPlayerInfo.mGameLevel = contentObj.getInt("rolelevel") +"";
            // The player id is the backend uid, so it is empty when this runs before reportLogin
            // succeeds.
            gpsdkPlayerInfo.mPlayerId = ydUid;
            gpsdkPlayerInfo.mPlayerNickName = contentObj.getString("rolename");
            gpsdkPlayerInfo.mServerId = contentObj.getInt("zoneid") + "";
            gpsdkPlayerInfo.mServerName = contentObj.getString("zonename");
            gpsdkPlayerInfo.mBalance = contentObj.getInt("balancenum");
            gpsdkPlayerInfo.mGameVipLevel =  contentObj.getInt("vip") + "";
            gpsdkPlayerInfo.mPartyName = "";

            // These fields are reused by payGuopan for the purchase's player and server details.
            roleName = contentObj.getString("rolename");
            serverId = contentObj.getInt("zoneid") + "";
            serverName = contentObj.getString("zonename");

            // The upload result is only logged; nothing retries or informs the game.
            mIGPApi.uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {
                @Override
                public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
                    Log.e("hz","gpUploadPlayerInfoResult:"+gpUploadPlayerInfoResult.mResultCode);
                    Log.e("hz","gpUploadPlayerInfoResult:"+gpUploadPlayerInfoResult.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for the order; without a callback of its own, the answer goes to Guopan's buy.
     */
    public void getPayOrderId(String orderId, String orderName, String productNo, int price, String reParams, String uid, RequestCallback payCallback) {

        // The order JSON carries the SDK identity, the product and the amount as a string. When
        // onEventCreateRole has saved role_info, it also carries that entry's zoneid as zoneId and
        // roleid as roleId; without saved role data those keys are left out.
        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("orderNo",orderId);
            jsonContent.put("openUserId",guopanOpenId);
            jsonContent.put("nickName",guopanUserName);
            jsonContent.put("productNo",productNo);
            jsonContent.put("amount",price+"");
            jsonContent.put("simpleCode",SdkConfig.CHANNEL);
            jsonContent.put("uid",uid);
            jsonContent.put("reservedParams",reParams);

            String userInfo = PreferenceUtils.getPrefString("role_info", "");
            if(!TextUtils.isEmpty(userInfo)){
                JSONObject contentObj = new JSONObject(userInfo);
                if(contentObj.has("zoneid")){
                    jsonContent.put("zoneId",contentObj.getInt("zoneid"));
                    Log.e("hz", "submitOrder zoneId:" + contentObj.getInt("zoneid"));
                }
                if( contentObj.has("roleid")){
                    jsonContent.put("roleId",contentObj.getString("roleid"));
                    Log.e("hz", "submitOrder roleId:" + contentObj.getString("roleid"));
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature covers the unencoded json and ext text, while the values actually sent are
        // their URL-encoded forms.
        String ext = getExtInfo(activity);
        String content = jsonContent.toString();
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("appID", YDAccount.ydAppId);
            params.put("json", URLEncoder.encode(content, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, ext, YDAccount.ydOpenKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A caller-supplied callback replaces the default handler entirely, so in that case no
        // purchase is opened here.
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, PackageUtils.mapToString(params), payCallback != null ? payCallback : new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "content:"+content);
                try {
                    JSONObject contentObj = new JSONObject(content);
                    // cpOrderNo is used as the preference key written by pay, so it must equal the
                    // game's orderId. If no entry exists, the empty string fails to parse,
                    // JSONException is caught, and no purchase starts.
                    String orderId = contentObj.getString("orderNo");
                    String notifyUrl = contentObj.getString("notifyUrl");
                    String cpPayorderId = contentObj.getString("cpOrderNo");
                    String payContent = PreferenceUtils.getPrefString(cpPayorderId, "");
                    JSONObject payObj = new JSONObject(payContent);
                    int price = payObj.getInt("price");
                    String orderName = payObj.getString("orderName");
                    payObj.getString("reservedParams");

                    JSONObject jsonContent = new JSONObject();
                    jsonContent.put("appId", SdkConfig.APP_ID);
                    jsonContent.put("orderNo", orderId);

                    // The server order number becomes the serial number, and the reserved text is
                    // APP_ID, an underscore, and that order number.
                    payGuopan(orderId,notifyUrl,price,SdkConfig.APP_ID+"_"+orderId,orderName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Fills the SDK payment request from the stored price and name, plus the role fields set by
     * submitUserInfor. The item id is the current time in milliseconds, so it differs on each
     * call. The purchase result callback does nothing.
     */
    private void payGuopan(String orderId,String url,int cpPrice,String reservedParams,String cpProductName){
        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = cpProductName;
        payParam.mPaymentDes = cpProductName;
        // cpPrice is scaled by 0.01, so a stored price of 600 becomes 6.0 as a float.
        payParam.mItemPrice = (float) (0.01 * cpPrice);
        payParam.mItemCount = 1;
        payParam.mCurrentActivity = activity;
        payParam.mSerialNumber = orderId;
        payParam.mItemId = System.currentTimeMillis()+"";
        payParam.mReserved = reservedParams;
        Log.e("hz", "payParam.mReserved:"+ payParam.mReserved);
        payParam.mPlayerId = ydUid;
        payParam.mPlayerNickName = roleName;
        payParam.mServerId = serverId;
        payParam.mServerName = serverName;
        payParam.mRate = 10f;
        mIGPApi.buy(payParam, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult gpPayResult) {
            }
        });
    }


    /**
     * Logs out of the SDK, then tells the game to switch accounts. Unlike the SDK-side logout
     * observer, this path does not call onLogout.
     */
    public void logout() {
        Log.e("hz", "guopan.logout");

        mIGPApi.logout();
        mYDCallBack.onSwitchAccount();
    }

    /**
     * Builds the ext text lazily, then adds uid (ydUid, empty before login) and channelId to a
     * parsed copy, leaving extInfo itself unchanged. If extInfo is not valid JSON, the unmodified
     * text is returned.
     */
    public String getExtInfo(Context ctx) {
        String channelId = SdkConfig.CHANNEL;
        if (TextUtils.isEmpty(extInfo)) {
            extInfo = PackageUtils.buildExt(ctx);
        }
        try {
            JSONObject extInfoObject = new JSONObject(extInfo);
            extInfoObject.put("uid", ydUid);

            extInfoObject.put("channelId", channelId);
            Log.e("hz", "channelId = " + channelId);
            return extInfoObject.toString();
        } catch (JSONException e) {
            Log.e("hz", "getExtInfo parse ext info error!");
        }
        return extInfo;
    }

    /**
     * Only an exit result code of 1 ends the app; any other code leaves it running.
     */
    public void exit() {

        Log.e("hz", "exit");

        mIGPApi.exit(new IGPExitObsv() {
            @Override
            public void onExitFinish(GPExitResult gpExitResult) {
                switch (gpExitResult.mResultCode){
                    case 1:
                        System.exit(0);
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    default:
                        break;
                }
            }
        });
    }

//    保存登录信息
    private void saveUserInfoInLogin( JSONObject loginBackInfo) {
        // Merges the login reply into the account_password preference map keyed by uid. A new uid
        // gets a full entry with an MD5 of the name's last six characters, isQR 1 and caller
        // quickRegist. An existing uid only has userName, token and loginTime refreshed. The entry
        // also becomes cur_account, and the whole map is written to the y_uid file.
        try {
            //从登录成功回调提取对应数值
            String user_name = loginBackInfo.optString("userName");
            String token = loginBackInfo.optString("token");
            String uid = loginBackInfo.optString("uid");
            //登录方式:quickRegist：一键注册,userLogin：普通登录
            String caller = "quickRegist";
            //取旧数据
            String oldAccountStr = PreferenceUtils.getPrefString("account_password","{}");
            JSONObject oldAccountData = new JSONObject(oldAccountStr);
            // optJSONObject returns null when the uid is absent, which selects the new-entry
            // branch below.
            JSONObject userInfoBean = oldAccountData.optJSONObject(uid);
            // Expects userName to have at least six characters; "player123456" yields "123456". A
            // shorter name throws StringIndexOutOfBoundsException, which is not a JSONException.
            String psw = user_name.substring(user_name.length() - 6);

            long loginTime = System.currentTimeMillis();

            if (userInfoBean == null) {
                JSONObject addInfoBean = new JSONObject();
                addInfoBean.put("passwd", MD5Utils.md5(psw));
                addInfoBean.put("tel", "");
                addInfoBean.put("token", token);
                addInfoBean.put("userName", user_name);
                addInfoBean.put("uid", uid);
                addInfoBean.put("loginTime", loginTime);
                addInfoBean.put("isQR", 1);
                addInfoBean.put("caller", caller);
                oldAccountData.put(uid, addInfoBean);
                //保存当前正在使用帐号
                PreferenceUtils.setPrefString("cur_account",addInfoBean.toString());
                PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, addInfoBean);

            } else {
                userInfoBean.put("userName", user_name);
                userInfoBean.put("token", token);
                userInfoBean.put("loginTime", loginTime);
                oldAccountData.put(uid, userInfoBean);
                //保存当前正在使用帐号
                PreferenceUtils.setPrefString("cur_account",userInfoBean.toString());
                PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, userInfoBean);

            }
            UserInfoUtils.writeTxtToFile(oldAccountData.toString(), UserInfoUtils.getUserInfoPath(activity), "y_uid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onEventCreateRole(String userInfor){
        // Uses the backend uid from login as the uid.
        onEventCreateRole(ydUid, userInfor);
    }

    public void onEventCreateRole(String uid, String userInfor){
        // Saves the raw role JSON as role_info before parsing, so getPayOrderId sees it even when
        // the type is unknown or a key is missing. The type maps to actionType: "createRole" or
        // "2" give 1, "enterServer" or "1" give 0, and "levelUp" or "3" give 2. Any other type
        // returns without sending a request.
        PreferenceUtils.setPrefString("role_info", userInfor);

        try {
            JSONObject contentObj = new JSONObject(userInfor);

            String type = contentObj.getString("type");
            int actionType = 0;
            if( type.equals("createRole")){
                actionType = 1;
            }else if( type.equals("enterServer")){
                actionType = 0;
            }else if( type.equals("levelUp")){
                actionType = 2;
            }else if(type.equals("1")){
                actionType = 0;
            }else if(type.equals("2")){
                actionType = 1;
            }else if(type.equals("3")){
                actionType = 2;
            }else{
                return;
            }

            // Gender text "男" maps to 1, "女" to 2, and anything else to 0; a missing gender key
            // throws and ends the call.
            String gendertype = contentObj.getString("gender");
            int gender = 0;
            if( gendertype.equals("男")){
                gender = 1;
            }else if( gendertype.equals("女")){
                gender = 2;
            }

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("actionType",actionType);
            params.put("appID",YDAccount.ydAppId);
            params.put("openId",ydOpenId);
            params.put("uid",uid);
            params.put("zoneId",contentObj.getInt("zoneid"));
            params.put("zoneName",contentObj.getString("zonename"));
            params.put("roleId",contentObj.getString("roleid"));
            params.put("roleName",contentObj.getString("rolename"));
            params.put("roleLevel",contentObj.getInt("rolelevel"));
            params.put("vipLevel",contentObj.getInt("vip"));
            params.put("gender",gender);
            params.put("powerValue",contentObj.getLong("power"));
            // createRoleTimestamp comes from rolecreatetime when present. Otherwise it is the
            // current time, but only for actionType 1, and is left out for other actions.
            if(contentObj.has("rolecreatetime")){
            	params.put("createRoleTimestamp",contentObj.getLong("rolecreatetime"));
            }else{//使用游戏中角色创建时间，获取不到时创建角色使用当前系统时间
            	if (actionType==1) {
            		params.put("createRoleTimestamp",System.currentTimeMillis());
				}
            }
            // channelId concatenates the two meta lookups, with the no-argument lookup first.
            params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta()+MutilChannelPackageUtils.getChannelFromMeta(activity));
            params.put("ext",getExtInfo(activity));


            // The signature covers the raw zoneName and roleName, which are URL-encoded only
            // afterwards, so names that need encoding are sent in a form different from the signed
            // text.
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));

            String zonename = URLEncoder.encode(params.get("zoneName").toString(), "UTF-8");
            params.put("zoneName",zonename);
            String rolename = URLEncoder.encode(params.get("roleName").toString(), "UTF-8");
            params.put("roleName",rolename);
            Log.e("hz","CREATE_ROLE:"+ PackageUtils.mapToString(params));
            ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE, PackageUtils.mapToString(params) + "&sign=" + sign, new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    Log.e("hz", "content:"+content);
                }

                @Override
                public void onFail(String error) {

                }
            });


        } catch (Exception e) {
            // Any exception, including JSON and encoding errors, is logged, and the request is not
            // sent.
            Log.e("hz","createRole error!");
        }

    }

    /**
     * These lifecycle hooks only test activity and perform no work.
     */
    public void onStart() {
        if (activity != null) {
        }
    }

    public void onDestroy() {
        if (activity != null) {
        }
    }

    public void onPause() {
        if (activity != null) {
        }
    }

    public void onRestart() {
        if (activity != null) {
        }
    }

    public void onResume() {
        if (activity != null) {
        }
    }

    public void onStop() {
        if (activity != null) {
        }
    }
    public void onNewIntent(Intent intent) {
        if (activity != null) {
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
