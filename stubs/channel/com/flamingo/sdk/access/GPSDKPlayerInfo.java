/* Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves: the player info a game uploads; mType 100 enter server, 101 level up, 102 create role. */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public int mBalance;
    public String mGameVipLevel;
    public String mPartyName;
}
