/*
 * Wraps the own SDK's pay in one shared instance. initChannel asks BraviTorSDK for device
 * activation unless the stored flag shows it already happened, and createRole forwards the role
 * report. pay shows a confirm dialog whose buttons choose between an order request and a cancel.
 * The listener gets 0 with the order content, 1 with the failed answer, or PAY_CANCEL.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.util.PreferenceUtils;
import com.u8.control.RequestCallback;

/**
 * The own SDK's pay: device activation at init, the role report and the order, through the same
 * requests as BraviTorSDK.
 */
public class YdPay {
    public static final int PAY_CANCEL = -1;
    private static YdPay instance;

    private YdPay() {
    }

    public static YdPay getInstance() {
        if (instance == null) {
            instance = new YdPay();
        }
        return instance;
    }

    /**
     * Activates the device once, as BraviTorSDK does, with the app id and key YDAccount.init was given.
     */
    public void initChannel(Activity activity, String appId, String openKey) {
        // The is_device_active flag stops a second activation; while it is unset, each call asks
        // again.
        if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
            BraviTorSDK.getInstance().deviceActive();
        }
    }

    public void createRole(String userId, String userInfo) {
        BraviTorSDK.getInstance().onEventCreateRole(userId, userInfo);
    }

    /**
     * Shows the order; confirming asks the server for it. price is in fen.
     */
    public void pay(Context ctx, final String orderId, final String orderName, final String userId, final String productNo,
                    final int price, final String userpara, String payTitle, final OnYdPayListener listener) {
        AlertDialog.Builder payDialog = new AlertDialog.Builder(ctx);
        payDialog.setTitle(payTitle);
        // The price in fen is shown in yuan with two decimals: 600 shows ¥6.00 and 5 shows ¥0.05.
        payDialog.setMessage(orderName + "  ¥" + String.format("%.2f", price / 100.0));
        payDialog.setPositiveButton("确定支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BraviTorSDK.getInstance().getPayOrderId(orderId, orderName, productNo, price, userpara, userId, new RequestCallback() {
                    @Override
                    public void onSuccess(String content) {
                        listener.onPayResult(0, content);
                    }

                    @Override
                    public void onFail(String error) {
                        // error is the whole failed answer, in the server's statusCode/message
                        // form.
                        listener.onPayResult(1, error);
                    }
                });
            }
        });
        // Closing the dialog other than by its two buttons does not call the listener at all.
        payDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPayResult(PAY_CANCEL, "cancel pay");
            }
        });
        payDialog.create().show();
    }
}
