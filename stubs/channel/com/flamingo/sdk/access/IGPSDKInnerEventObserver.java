/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: the channel's own logout and switch-account events. */
package com.flamingo.sdk.access;

public interface IGPSDKInnerEventObserver {
    void onSdkLogout();

    void onSdkSwitchAccount();
}
