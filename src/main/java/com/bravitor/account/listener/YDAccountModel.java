/*
 * Carries one own-SDK account as the login answer gave it. The public fields can be changed later,
 * but the token can only be read, since only the constructor sets it.
 */
package com.bravitor.account.listener;

/**
 * The account logged in through the own SDK.
 */
public class YDAccountModel {
    public String uid;
    public String accountName;
    public String birthday;
    public String authState;
    private String token;

    public YDAccountModel(String uid, String accountName, String birthday, String authState, String token) {
        this.uid = uid;
        this.accountName = accountName;
        this.birthday = birthday;
        this.authState = authState;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
