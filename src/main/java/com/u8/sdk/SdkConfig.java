/*
 * Holds the channel name, the three back-end mode codes that YDAccount compares with sdkFlag, and
 * the endpoint URLs with the app id and key. initConfig fills these from the ydConfig entries.
 * Each ACTIONG_ value is a base URL followed by the path read under its own key. URL_PAY is the
 * base for ACTIONG_GETORDER, and URL_LOGIN is the base for every other one. Until initConfig runs,
 * every URL, id and key is an empty string.
 */
package com.u8.sdk;

import android.content.Context;

import com.u8.control.MutilChannelPackageUtils;

public class SdkConfig {

    public static String CHANNEL = "GUOPAN";
    /**
     * These are compared with the server's sdkFlag. 0 is also sdkFlag's starting value, so
     * YDAccount acts as SDK_CHANNEL until the switch answer arrives.
     */
    public static int SDK_CHANNEL = 0;//渠道SDK
    public static int SDK_BRAVITOR = 1;//悠点SDK
    public static int SDK_CHANNEL_BRAVITOR = 2;//联核SDK

    public static String URL_PAY = "";
    public static String URL_LOGIN = "";
    public static String ACTIONG_VERIFY = "";
    public static String ACTIONG_DEVICE_ACTIVE = "";
    public static String ACTIONG_GETORDER = "";
    public static String ACTIONG_CREATE_ROLE = "";
    public static String ACTIONG_REPORTLOGIN = "";
    public static String ACTIONG_SDK_SWITCH = "";
    public static String ACTIONG_LOGIN = "";
    public static String ACTIONG_REAL_NAME = "";
    public static String APP_ID = "";
    public static String APP_KEY = "";


    public static String FILE_NAME = "ydConfig";


    /**
     * Reads each key through MutilChannelPackageUtils.getConfigInfo. No separator is added, so a
     * base A and a path B give AB. APP_ID and APP_KEY are stored as read, with no base in front.
     */
    public static void initConfig(Context context) {
        URL_PAY = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_PAY");
        URL_LOGIN = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_LOGIN");

        ACTIONG_DEVICE_ACTIVE = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_DEVICE_ACTIVE");
        ACTIONG_GETORDER = URL_PAY + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_GETORDER");
        ACTIONG_CREATE_ROLE = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_CREATE_ROLE");
        ACTIONG_REPORTLOGIN = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_REPORTLOGIN");
        ACTIONG_VERIFY = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_VERIFY");
        ACTIONG_SDK_SWITCH = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_SDK_SWITCH");
        ACTIONG_LOGIN = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_LOGIN");
        ACTIONG_REAL_NAME = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_REAL_NAME");
        APP_ID = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "APP_ID");
        APP_KEY = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "APP_KEY");


    }

}
