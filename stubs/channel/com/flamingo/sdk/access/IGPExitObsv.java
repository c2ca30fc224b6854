/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: told of the player's choice at exit. */
package com.flamingo.sdk.access;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult exitResult);
}
