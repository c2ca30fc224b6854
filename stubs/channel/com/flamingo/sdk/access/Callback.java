/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: hands over the SDK's API. */
package com.flamingo.sdk.access;

public interface Callback {
    void onCallBack(IGPApi igpApi);
}
