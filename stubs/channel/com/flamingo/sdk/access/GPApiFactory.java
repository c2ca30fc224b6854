/*
 * Stand-in for the Guopan channel SDK (sign-in and billing), which no registry serves.
 * It signs in the channel account that a run or test puts in api.accountName and api.loginUin,
 * answers every payment unpaid, and at exit answers the player's choice held in api.exitChoice
 * (staying unless a run or test sets it). A run or test plays the channel's own logout and
 * switch-account events through api.innerEventObserver.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class GPApiFactory {
    public static StandInApi api = new StandInApi();

    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(api);
    }

    public static class StandInApi implements IGPApi {
        public String accountName;
        public String loginUin;
        public int exitChoice = GPExitResult.STAY;
        public IGPSDKInnerEventObserver innerEventObserver;
        /** What the game last uploaded and bought, for a run or test to read. */
        public GPSDKPlayerInfo playerInfo;
        public GPSDKGamePayment payment;
        private String loginToken;

        @Override
        public void setLogOpen(boolean open) {
        }

        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            innerEventObserver = observer;
        }

        @Override
        public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
            obsv.onInitFinish(new GPSDKInitResult());
        }

        @Override
        public void login(Activity activity, IGPUserObsv obsv) {
            GPUserResult result = new GPUserResult();
            if (accountName == null || loginUin == null) {
                result.mErrCode = 1;
            } else {
                loginToken = UUID.randomUUID().toString();
            }
            obsv.onFinish(result);
        }

        @Override
        public String getAccountName() {
            return loginToken == null ? null : accountName;
        }

        @Override
        public String getLoginUin() {
            return loginToken == null ? null : loginUin;
        }

        @Override
        public String getLoginToken() {
            return loginToken;
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            playerInfo = info;
            obsv.onUploadFinish(new GPUploadPlayerInfoResult());
        }

        @Override
        public void buy(GPSDKGamePayment gamePayment, IGPPayObsv obsv) {
            payment = gamePayment;
            GPPayResult result = new GPPayResult();
            result.mErrCode = GPPayResult.UNPAID;
            obsv.onPayFinish(result);
        }

        @Override
        public void logout() {
            loginToken = null;
        }

        @Override
        public void exit(IGPExitObsv obsv) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = exitChoice;
            obsv.onExitFinish(result);
        }
    }
}
