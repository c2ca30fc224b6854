/*
 * Tests mode 0, where each call reaches the Guopan api object. Its public fields set the account
 * and exit choice beforehand and expose the player info, payment and observer afterwards.
 * Server-side effects are read back through server.received, and the tests wait with await or
 * awaitEvent because answers come on other threads. Most tests start through loginGuopan, which
 * sets the Guopan account, then initialises, then logs in.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravitor.account.server.SdkServer;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.u8.sdk.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

/** sdkFlag 0: every job goes to Guopan through BraviTorSDK. */
@RunWith(RobolectricTestRunner.class)
public class ChannelModeTest extends SdkTestBase {

    @Override
    protected int sdkFlag() {
        return 0;
    }

    /**
     * Returns the login event's JSON, whose openId is the loginUin set here.
     */
    private JSONObject loginGuopan() throws Exception {
        GPApiFactory.api.accountName = "gp_player";
        GPApiFactory.api.loginUin = "9001";
        init();
        YDAccount.getInstance().login(game);
        return new JSONObject(awaitEvent("login:"));
    }

    @Test
    public void applicationStartsWithConfigAndPreferences() {
        assertTrue(YDApplication.ydApplication instanceof YDApplication);
        // These are the configured URLs and app id; the gp_10001 prefix checked in the pay test
        // comes from APP_ID.
        assertEquals("http://127.0.0.1:18765/user/sdkSwitch", SdkConfig.ACTIONG_SDK_SWITCH);
        assertEquals("http://127.0.0.1:18765/pay/getOrder", SdkConfig.ACTIONG_GETORDER);
        assertEquals("gp_10001", SdkConfig.APP_ID);
        PreferenceUtils.setPrefString("role_info", "{}");
        assertEquals("{}", PreferenceUtils.getPrefString("role_info", ""));
    }

    @Test
    public void initActivatesTheDeviceOnce() {
        init();
        // The flag is set once activation has gone through; a second init then sends no second
        // deviceActive, so the count stays at 1.
        await(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        events.clear();
        init();
        assertEquals(1, server.received("deviceActive").size());
    }

    @Test
    public void initWithABadSignOrNoServerTellsTheGameAndInitialisesNothing() throws Exception {
        YDAccount.getInstance().init(game, APP_ID, "wrong-key", callBack);
        // With the wrong key, the server's refusal reaches the game's init event as statusCode
        // 4001.
        assertEquals(4001, new JSONObject(awaitEvent("init:")).getInt("statusCode"));
        server.stop();
        events.clear();
        YDAccount.getInstance().init(game, APP_ID, OPEN_KEY, callBack);
        // With the server stopped, no answer comes and ControlModel reports statusCode -1.
        assertEquals(-1, new JSONObject(awaitEvent("init:")).getInt("statusCode"));
        // A failed init registers no Guopan event observer.
        assertNull(GPApiFactory.api.innerEventObserver);
        // A new server takes the place of the stopped one.
        server = new SdkServer(0, APP_ID, OPEN_KEY).start();
    }

    @Test
    public void loginReportsTheGuopanAccountAndSavesIt() throws Exception {
        JSONObject result = loginGuopan();
        String uid = result.getString("uid");
        assertEquals("9001", result.getString("openId"));
        assertEquals("GUOPAN", result.getString("channelId"));
        assertEquals(6, result.getString("key").length() - 2);
        assertFalse(result.getString("token").isEmpty());
        assertTrue(result.has("authState") && result.has("age") && result.has("birthday"));
        // The report to the server names the channel in lower case, while the game sees GUOPAN.
        assertEquals("guopan", server.received("reportLogin").get(0).get("channelId"));

        // The login is saved in three places: cur_account, the account_password map keyed by uid,
        // and the y_uid file in the user info folder.
        assertEquals(uid, new JSONObject(PreferenceUtils.getPrefString("cur_account", "")).getString("uid"));
        JSONObject accounts = new JSONObject(PreferenceUtils.getPrefString("account_password", "{}"));
        assertTrue(accounts.has(uid));
        File saved = new File(UserInfoUtils.getUserInfoPath(game), "y_uid");
        assertTrue(new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8")).has(uid));
    }

    @Test
    public void submitExtraDataUploadsThePlayerAndReportsTheRole() throws Exception {
        String uid = loginGuopan().getString("uid");
        // Each row gives the submitted type, the Guopan player info type it maps to and the
        // actionType the server gets: createRole gives 102 and 1, enterServer 100 and 0, levelUp
        // 101 and 2.
        String[][] types = {{"createRole", "102", "1"}, {"enterServer", "100", "0"}, {"levelUp", "101", "2"}};
        for (int i = 0; i < types.length; i++) {
            String[] type = types[i];
            YDAccount.getInstance().submitExtraData("{\"type\":\"" + type[0] + "\",\"roleid\":\"r1\",\"rolename\":\"勇者 一号\","
                    + "\"rolelevel\":3,\"zoneid\":7,\"zonename\":\"七区\",\"balancenum\":5,\"vip\":1,\"gender\":\"女\",\"power\":900}");
            // The Guopan report is checked with no wait, so it must be made before submitExtraData
            // returns, unlike the server report awaited below.
            assertEquals(Integer.parseInt(type[1]), GPApiFactory.api.playerInfo.mType);
            assertEquals(uid, GPApiFactory.api.playerInfo.mPlayerId);
            // Each submit adds one createRole report, so after row i there must be i + 1 of them.
            int reports = i + 1;
            await(() -> server.received("createRole").size() == reports);
            Map<String, String> role = server.received("createRole").get(i);
            assertEquals(type[2], role.get("actionType"));
            assertEquals(uid, role.get("uid"));
            // The space and the Chinese in the role name survive the form encoding and arrive
            // decoded, and gender 女 arrives as "2".
            assertEquals("勇者 一号", role.get("roleName"));
            assertEquals("2", role.get("gender"));
        }
    }

    @Test
    public void payBuysTheServersOrderInYuan() throws Exception {
        String uid = loginGuopan().getString("uid");
        // 600 fen must reach Guopan as 6.0 yuan.
        YDAccount.getInstance().pay(game, "cp-001", "60元宝", uid, "gold60", 600, "extra", "充值");
        await(() -> GPApiFactory.api.payment != null);
        GPSDKGamePayment payment = GPApiFactory.api.payment;
        // The order travels as JSON in the json form field, with the cp order number as orderNo.
        JSONObject order = new JSONObject(server.received("getOrder").get(0).get("json"));
        assertEquals("cp-001", order.getString("orderNo"));
        assertEquals(uid, order.getString("uid"));
        assertTrue(payment.mSerialNumber.startsWith("YD"));
        // mReserved joins the app id and the server's serial, and the serial starts with YD.
        assertEquals("gp_10001_" + payment.mSerialNumber, payment.mReserved);
        assertEquals(6.0f, payment.mItemPrice, 0.001f);
        assertEquals("60元宝", payment.mItemName);
    }

    @Test
    public void logoutAndTheChannelsOwnEventsReachTheGame() throws Exception {
        loginGuopan();
        events.clear();
        // The logout and the two Guopan events together give three switch events followed by one
        // logout.
        YDAccount.getInstance().logout(game);
        GPApiFactory.api.innerEventObserver.onSdkSwitchAccount();
        GPApiFactory.api.innerEventObserver.onSdkLogout();
        assertEquals("[switch, switch, switch, logout]", events.toString());
    }

    @Test
    public void exitEndsTheProcessOnlyWhenThePlayerConfirms() {
        init();
        // With the default exit choice the process stays, and the test carries on.
        YDAccount.getInstance().exit();
        SecurityManager old = System.getSecurityManager();
        // The manager turns System.exit into an exception that carries the status; checkPermission
        // allows everything else, so the old manager can be put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            GPApiFactory.api.exitChoice = GPExitResult.EXIT;
            YDAccount.getInstance().exit();
            // Reaching fail means exit never called System.exit.
            fail("the process stays");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void lifecycleCallsForwardAndTheChannelIsGuopan() {
        init();
        YDAccount account = YDAccount.getInstance();
        account.onStart();
        account.onRestart();
        account.onResume(game);
        account.onPause(game);
        account.onNewIntent(game.getIntent());
        account.onActivityResult(1, 0, null);
        account.onStop();
        account.onDestroy();
        // After init the channel reads GUOPAN, and binding a game user id must fail in this mode.
        assertEquals("GUOPAN", account.getChannelInfo());
        assertFalse(account.bindGameUserId("g1"));
    }
}
