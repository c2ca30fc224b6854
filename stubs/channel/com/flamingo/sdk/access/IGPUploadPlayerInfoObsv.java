/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: told when player info is uploaded. */
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(GPUploadPlayerInfoResult result);
}
