/*
 * Application subclass that, when the process starts, keeps itself in a static field. It then
 * prepares preferences, the packaged library, the SdkConfig URLs and PackageUtils' Miit helper
 * before activities run.
 */
package com.bravitor.account;

import android.app.Application;
import android.content.Context;

import com.u8.control.PackageUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.util.PreferenceUtils;

public class YDApplication extends Application {
    public static Application ydApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        ydApplication=this;
        PreferenceUtils.initPreferenceUtils(this);
        PackageUtils.loadLibrary(this);
        // Must run before YDAccount.init, because getSdkSwitchParam sends its request to
        // SdkConfig.ACTIONG_SDK_SWITCH.
        SdkConfig.initConfig(this);
        PackageUtils.initMiitHelper(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
