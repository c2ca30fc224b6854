/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: told when a payment ends. */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult payResult);
}
