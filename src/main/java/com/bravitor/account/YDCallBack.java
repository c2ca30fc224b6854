package com.bravitor.account;

/**
 * What the game hands to YDAccount.init: each result of the SDK comes back through it.
 */
public interface YDCallBack {
    void onInitResult(String result);

    void onLoginResult(String result);

    void onSwitchAccount();

    void onLogout();

    void onPayResult(String result);

    void onAuthenticationInfo(String result);
}
