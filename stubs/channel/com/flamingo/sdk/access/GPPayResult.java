/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: the result of a payment; 0 is paid. */
package com.flamingo.sdk.access;

public class GPPayResult {
    public static final int UNPAID = 1;
    public int mErrCode;
}
