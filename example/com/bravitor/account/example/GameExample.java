/*
 * Drives one whole game session against the local SDK server in the mode the mode property picks.
 * It sets the Guopan api's account, initialises the SDK, logs the player in, sends three role
 * reports, pays one order and logs out, and echoes each event the game receives to standard
 * output. Each step waits for its event before the next one starts, since the later steps use the
 * uid from login.
 */
package com.bravitor.account.example;

import android.content.DialogInterface;

import com.bravitor.account.SdkTestBase;
import com.bravitor.account.YDAccount;
import com.flamingo.sdk.access.GPApiFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's side of the SDK, against the server stand-in, in the mode (the server's sdkFlag: 0, 1
 * or 2) that -Dmode gives: init, login, submitExtraData, pay and logout, printing each result.
 * Run: mvn -B -ntp test -Dtest=GameExample -Dmode=1
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends SdkTestBase {

    @Override
    protected int sdkFlag() {
        // Integer.getInteger gives 0 when -Dmode is absent or not a number, so the example then
        // runs in mode 0.
        return Integer.getInteger("mode", 0);
    }

    @Override
    protected void record(String event) {
        super.record(event);
        System.out.println("game <- " + event);
    }

    @Test
    public void play() throws Exception {
        server.addUser("player01", "secret1");
        GPApiFactory.api.accountName = "gp_player";
        GPApiFactory.api.loginUin = "9001";
        init();

        // Only mode 1 logs in on the own login screen, with the account added above; modes 0 and 2
        // log in through Guopan.
        if (sdkFlag() == 1) {
            loginOwn("player01", "secret1");
        } else {
            YDAccount.getInstance().login(game);
        }
        String uid = new JSONObject(awaitEvent("login:")).getString("uid");

        for (String type : new String[]{"createRole", "enterServer", "levelUp"}) {
            YDAccount.getInstance().submitExtraData("{\"type\":\"" + type + "\",\"roleid\":\"r1\",\"rolename\":\"勇者\",\"rolelevel\":1,"
                    + "\"zoneid\":1,\"zonename\":\"一区\",\"balancenum\":0,\"vip\":0,\"gender\":\"男\",\"power\":100}");
        }
        // All three types reach the server as createRole reports, so three of them mean every
        // submit arrived.
        await(() -> server.received("createRole").size() == 3);
        System.out.println("server <- 3 role reports for uid " + server.received("createRole").get(2).get("uid"));

        // 600 is in fen, so the order is for 6 yuan.
        YDAccount.getInstance().pay(game, "cp-1", "60元宝", uid, "gold60", 600, "", "充值");
        if (sdkFlag() == 0) {
            await(() -> GPApiFactory.api.payment != null);
            System.out.println("Guopan <- buy order " + GPApiFactory.api.payment.mSerialNumber + " for "
                    + GPApiFactory.api.payment.mItemPrice + " yuan");
        } else {
            // Modes 1 and 2 pay through the YdPay dialog, and no pay event comes until its confirm
            // button is pressed.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            awaitEvent("pay:");
        }

        YDAccount.getInstance().logout(game);
        awaitEvent("switch");
    }
}
