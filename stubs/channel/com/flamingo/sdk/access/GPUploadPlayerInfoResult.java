/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: the result of an upload; 0 is success. */
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
    public int mResultCode;
}
