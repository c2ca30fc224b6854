package com.u8.control;

import com.bravitor.account.util.security.MD5Utils;

public class SignUtils {

    /**
     * The sign of a json/ext request: MD5 of appId + json + ext + key, none of them encoded.
     */
    public static String getSign(String appId, String json, String ext, String key) {
        return MD5Utils.md5(appId + json + ext + key);
    }

    /**
     * The sign of a form request: the middle 16 hex characters of MD5(paramString + key).
     */
    public static String getSign16(String paramString, String key) {
        return MD5Utils.md5(paramString + key).substring(8, 24);
    }
}
