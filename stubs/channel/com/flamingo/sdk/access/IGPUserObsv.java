/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: told when a login ends. */
package com.flamingo.sdk.access;

public interface IGPUserObsv {
    void onFinish(GPUserResult userResult);
}
