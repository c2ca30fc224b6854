/*
 * Sets up each test with a clean game. startGame clears the SDK's static singletons by reflection,
 * installs a new channel API object, starts SdkServer in the subclass's sdkFlag() mode and builds
 * a resumed Activity. callBack writes every SDK callback into events as a prefixed string, which
 * last, awaitEvent and init read back. await pumps the main looper and sleeps until a condition
 * holds, because answers come from the server's own threads. stopServer must run after each test,
 * since every server binds the same fixed port.
 */
package com.bravitor.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.server.SdkServer;
import com.flamingo.sdk.access.GPApiFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game under Robolectric: the host has started YDApplication; each test starts the server
 * stand-in with the mode sdkFlag() gives, and an Activity to hand to YDAccount.
 */
public abstract class SdkTestBase {
    /**
     * SdkServer refuses any request whose appID differs from the one it was built with, so the SDK
     * and the server must both be given this value.
     */
    public static final String APP_ID = "10086";
    public static final String OPEN_KEY = "open-key-10086";

    protected SdkServer server;
    protected Activity game;
    /**
     * Each entry is a kind prefix such as "login:" followed by the callback's argument. "switch"
     * and "logout" have no argument.
     */
    protected final List<String> events = new ArrayList<>();
    protected final YDCallBack callBack = new YDCallBack() {
        public void onInitResult(String result) { record("init:" + result); }
        public void onLoginResult(String result) { record("login:" + result); }
        public void onSwitchAccount() { record("switch"); }
        public void onLogout() { record("logout"); }
        public void onPayResult(String result) { record("pay:" + result); }
        public void onAuthenticationInfo(String result) { record("auth:" + result); }
    };

    protected abstract int sdkFlag();

    protected void record(String event) {
        events.add(event);
    }

    @Before
    public void startGame() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's sandbox: each test starts a new game.
        setStatic(YDAccount.class, "instance", null);
        setStatic(BraviTorSDK.class, "instance", null);
        setStatic(YdPay.class, "instance", null);
        setStatic(LoginSDKActivity.class, "curAccount", null);
        YDAccount.isGetPre = false;
        // A new object, so account names, choices and observers set in one test do not carry into
        // the next.
        GPApiFactory.api = new GPApiFactory.StandInApi();
        server = new SdkServer(sdkFlag(), APP_ID, OPEN_KEY).start();
        // setup() takes the Activity through create, start and resume, so the SDK gets a live
        // Activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Frees the fixed port. Otherwise the next test's server could not bind it.
        server.stop();
    }

    protected void init() {
        YDAccount.getInstance().init(game, APP_ID, OPEN_KEY, callBack);
        // If init never succeeds, this fails with "timed out" after 10 seconds.
        await(() -> events.contains("init:init success"));
    }

    /** The last event that starts with prefix, without it. */
    protected String last(String prefix) {
        // Scans from the newest entry, so with several matches the most recent one wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).startsWith(prefix)) {
                return events.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Returns the newest matching event. A match left over from earlier would satisfy this at
     * once, which is why callers clear events first.
     */
    protected String awaitEvent(String prefix) {
        await(() -> last(prefix) != null);
        return last(prefix);
    }

    /** Runs the main looper until done, for at most 10 seconds. */
    public static void await(BooleanSupplier done) {
        // The deadline is checked before each pass. A condition that never holds fails about 10
        // seconds later, with an AssertionError from fail().
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Runs the tasks queued on the main thread. The sleep gives the server and other
            // background threads time to answer.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The own login screen that YDAccount.login opened, filled in and sent. */
    protected LoginSDKActivity loginOwn(String accountName, String password) {
        YDAccount.getInstance().login(game);
        // Takes the Intent that login started. Robolectric does not launch that activity by
        // itself, so the next line builds it from the Intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginSDKActivity screen = Robolectric.buildActivity(LoginSDKActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.text1)).setText(accountName);
        ((EditText) screen.findViewById(android.R.id.text2)).setText(password);
        // Sends the form and returns without waiting; callers await the login result themselves.
        screen.findViewById(android.R.id.button1).performClick();
        return screen;
    }

    protected void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click queued on the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The device as if the app's manifest did not ask for permission. */
    protected void deny(String permission) {
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        List<String> requested = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        // Removes only the first matching entry; a permission that is not in the list leaves it
        // unchanged.
        requested.remove(permission);
        info.requestedPermissions = requested.toArray(new String[0]);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself and throws
        // NoSuchFieldException for any other name.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
