/*
 * Exercises YDAccount in the mode where the SDK shows its own login screen and pay dialog, against
 * the local SdkServer that SdkTestBase starts for each test. Each test starts from SdkTestBase's
 * fresh game and server and, apart from the permission tests, calls init() first. It then drives
 * the SDK through the base helpers and checks two things: the callbacks recorded in events, and
 * the requests the server logged under each action. The login and realName helpers clear events
 * before acting, so the event they wait for can only come from that step.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** sdkFlag 1: the SDK's own login screen and pay. */
@RunWith(RobolectricTestRunner.class)
public class OwnSdkTest extends SdkTestBase {

    /**
     * SdkTestBase.startGame passes this value to the SdkServer it starts, and the server returns
     * it as sdkFlag in its sdkSwitch answer.
     */
    @Override
    protected int sdkFlag() {
        return 1;
    }

    @Before
    public void addPlayers() throws Exception {
        server.addUser("player01", "secret1");
        server.addUser("player02", "secret2");
    }

    /**
     * Clears events first so that awaitEvent cannot return an earlier login's result. It then
     * parses the login callback's JSON.
     */
    private JSONObject login(String accountName, String password) throws Exception {
        events.clear();
        loginOwn(accountName, password);
        return new JSONObject(awaitEvent("login:"));
    }

    @Test
    public void initWithThePhonePermissionAsksForStorage() {
        // Only the storage permission is removed from the manifest's requested list; the phone
        // permission stays.
        deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        init();
        await(() -> server.received("deviceActive").size() == 1);
        // With the phone permission left in and storage removed, the test expects request code
        // 205, and only after the single deviceActive request has been sent.
        assertEquals(205, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void initOnAFirstRunWithoutThePhonePermissionWaitsForRequest204() {
        deny(Manifest.permission.READ_PHONE_STATE);
        // Called directly rather than through init(), which waits for "init success". Here that
        // callback is expected only after the permission answer, so init() would time out.
        YDAccount.getInstance().init(game, APP_ID, OPEN_KEY, callBack);
        await(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertEquals(204, shadowOf(game).getLastRequestedPermission().requestCode);
        assertTrue(events.isEmpty());
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The same grant is delivered twice. The assertions below expect two init callbacks but
        // still only one deviceActive request.
        YDAccount.getInstance().onRequestPermissionsResult(204, asked, granted);
        YDAccount.getInstance().onRequestPermissionsResult(204, asked, granted);
        // Waits on the stored is_device_active flag rather than on an event before comparing the
        // events and counting requests.
        await(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        assertEquals("[init:init success, init:init success]", events.toString());
        assertEquals(1, server.received("deviceActive").size());
    }

    @Test
    public void loginAnswersSuccessCancelWrongPasswordAndEmptyField() throws Exception {
        init();
        LoginSDKActivity screen = loginOwn("player01", "secret1");
        JSONObject result = new JSONObject(awaitEvent("login:"));
        assertTrue(screen.isFinishing());
        assertEquals("player01", result.getString("key"));
        assertEquals("yd", result.getString("openId"));
        assertEquals("GUOPAN", result.getString("channelId"));
        assertTrue(result.has("uid") && result.has("token") && result.has("birthday") && result.has("authState"));

        events.clear();
        screen = loginOwn("player01", "secret2");
        JSONObject refused = new JSONObject(awaitEvent("login:"));
        // SdkServer refuses a wrong password MD5 with statusCode 4001 and this message. The test
        // expects both to reach the callback while the screen stays open.
        assertEquals(4001, refused.getInt("code"));
        assertEquals("wrong account or password", refused.getString("msg"));
        assertFalse(screen.isFinishing());

        events.clear();
        // With an empty password the test expects a toast, and a login result with code 100 once
        // back is pressed. The result is read with last() and not awaited, so it must already be
        // recorded.
        loginOwn("player01", "").onBackPressed();
        assertEquals(100, new JSONObject(last("login:")).getInt("code"));
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // Only the two earlier attempts reached the server, so the empty form is never sent.
        assertEquals(2, server.received("login").size());
    }

    private JSONObject realName(String idCard) throws Exception {
        YDAccount.getInstance().goRealName(game);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.text1)).setText("张三");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.text2)).setText(idCard);
        // Cleared after the form is filled but before it is sent, so awaitEvent sees only this
        // submission's answer.
        events.clear();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return new JSONObject(awaitEvent("auth:"));
    }

    @Test
    public void realNameSendsTheFormAndAnswersTheServersContent() throws Exception {
        init();
        YDAccount.getInstance().goRealName(game);
        // Before any login, goRealName must report code -1 at once, without a dialog submission.
        assertEquals(-1, new JSONObject(last("auth:")).getInt("code"));
        login("player01", "secret1");
        // These 17 characters fail the server's \d{17}[\dXx] rule, which needs 18.
        assertEquals("malformed ID number", realName("11010519491231002").getString("msg"));
        // The server reads characters 7 to 14, 19900307, as the birthday 1990-03-07. It computes
        // age against today's date, so only a lower bound is checked.
        JSONObject info = realName("110105199003070018");
        assertEquals(1, info.getInt("authState"));
        assertEquals("1990-03-07", info.getString("birthday"));
        assertTrue(info.getInt("age") >= 36);
    }

    @Test
    public void submitExtraDataReportsTheRoleWithTheLoggedInUid() throws Exception {
        init();
        // Logged in as player02, so the expected uid is 100002.
        String uid = login("player02", "secret2").getString("uid");
        YDAccount.getInstance().submitExtraData("{\"type\":\"enterServer\",\"roleid\":\"r2\",\"rolename\":\"法师\","
                + "\"rolelevel\":9,\"zoneid\":2,\"zonename\":\"二区\",\"balancenum\":0,\"vip\":0,\"gender\":\"男\",\"power\":50}");
        await(() -> server.received("createRole").size() == 1);
        // The role must be reported under the uid of the current login, and rolename must arrive
        // as roleName.
        assertEquals(uid, server.received("createRole").get(0).get("uid"));
        assertEquals("法师", server.received("createRole").get(0).get("roleName"));
    }

    @Test
    public void payConfirmedAnswersTheOrderAndCancelledSaysSo() throws Exception {
        init();
        String uid = login("player01", "secret1").getString("uid");
        YDAccount.getInstance().pay(game, "cp-7", "月卡", uid, "card", 3000, "x", "支付");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        JSONObject order = new JSONObject(awaitEvent("pay:"));
        assertEquals("cp-7", order.getString("cpOrderNo"));
        // The uid travels inside the json form field of the getOrder request, not as a field of
        // its own.
        assertEquals(uid, new JSONObject(server.received("getOrder").get(0).get("json")).getString("uid"));
        YDAccount.getInstance().pay(game, "cp-8", "月卡", uid, "card", 3000, "x", "支付");
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // A cancel is expected to be recorded by the time clickDialog returns, so last() is enough
        // here.
        assertEquals("cancel pay", last("pay:"));
    }

    @Test
    public void logoutAndAnotherAccountsLoginSwitchTheAccount() throws Exception {
        init();
        login("player01", "secret1");
        assertFalse(events.contains("switch"));
        login("player02", "secret2");
        // login() cleared events, so index 0 shows that the switch is reported before the second
        // account's login result.
        assertEquals("switch", events.get(0));
        events.clear();
        YDAccount.getInstance().logout(game);
        // Logout is expected to report onSwitchAccount only, never onLogout.
        assertEquals("[switch]", events.toString());
    }

    @Test
    public void bindGameUserIdNeedsALogin() throws Exception {
        init();
        // Without a login, binding is refused. After a login, the id is stored in the cur_account
        // preference JSON.
        assertFalse(YDAccount.getInstance().bindGameUserId("game-42"));
        login("player01", "secret1");
        assertTrue(YDAccount.getInstance().bindGameUserId("game-42"));
        assertEquals("game-42", new JSONObject(PreferenceUtils.getPrefString("cur_account", "")).getString("gameUserId"));
    }

    @Test
    public void exitAsksAndPlayingOnKeepsTheGame() {
        init();
        YDAccount.getInstance().exit();
        // The negative button of the exit dialog is the one for staying in the game.
        assertEquals("再玩一会", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
