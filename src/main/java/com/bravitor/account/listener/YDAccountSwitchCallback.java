package com.bravitor.account.listener;

/**
 * Told when a login succeeds while another account was current.
 */
public interface YDAccountSwitchCallback {
    void callback(YDAccountModel curAccountInfo);
}
