/*
 * Checks mode 2, where init answers once for each SDK, login goes through Guopan and pay goes
 * through the YdPay dialog. The Guopan uin comes back as openId. The confirmed order's pay event
 * names the cp order, while Guopan gets no payment.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.flamingo.sdk.access.GPApiFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sdkFlag 2: both SDKs initialised, login through Guopan, pay through YdPay. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAndOwnTest extends SdkTestBase {

    @Override
    protected int sdkFlag() {
        return 2;
    }

    @Test
    public void bothInitialiseGuopanLogsInAndYdPayPays() throws Exception {
        init();
        // Both init events must arrive before the check, and both must be successes.
        await(() -> events.size() == 2);
        assertEquals("[init:init success, init:init success]", events.toString());
        GPApiFactory.api.accountName = "gp_player";
        GPApiFactory.api.loginUin = "7007";
        YDAccount.getInstance().login(game);
        String uid = new JSONObject(awaitEvent("login:")).getString("uid");
        assertEquals("7007", new JSONObject(last("login:")).getString("openId"));

        YDAccount.getInstance().pay(game, "cp-9", "礼包", uid, "pack", 100, "", "支付");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cp-9", new JSONObject(awaitEvent("pay:")).getString("cpOrderNo"));
        // A null payment shows that no order went to Guopan in this mode.
        assertNull(GPApiFactory.api.payment);
    }
}
