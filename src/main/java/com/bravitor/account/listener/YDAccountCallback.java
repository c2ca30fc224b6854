package com.bravitor.account.listener;

/**
 * The own SDK's answer to a login (onSuccess, onCancel, onError) or a real-name request (onResult).
 */
public interface YDAccountCallback {
    void onSuccess(int type, YDAccountModel account);

    void onCancel();

    void onError(int type, int errorCode, String errorMsg);

    void onResult(String msg);
}
