/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: the player's choice at exit; 1 leaves the game. */
package com.flamingo.sdk.access;

public class GPExitResult {
    public static final int STAY = 0;
    public static final int EXIT = 1;
    public int mResultCode;
}
