/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: told when init ends. */
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult initResult);
}
