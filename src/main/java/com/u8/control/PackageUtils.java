/*
 * Holds the string helpers behind signed requests and the device facts sent with them. mapToString
 * fixes the order of parameters, and buildExt gathers package and device details into JSON.
 * initMiitHelper fills the shared oaid field later, from a callback, so an ext built before that
 * callback carries an empty oaid.
 */
package com.u8.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.IdSupplier;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class PackageUtils {
    /**
     * The identifier callback writes it and buildExt reads it; it stays "" on devices without
     * support.
     */
    private static String oaid = "";

    /**
     * "k=v&k=v" with the keys in ascending order, as the server rebuilds the signed string.
     */
    public static String mapToString(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap sorts the keys, so {userName=u, appID=a} gives "appID=a&userName=u"; values
        // are neither encoded nor escaped here.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The app and device facts sent with each request as ext.
     */
    public static String buildExt(Context context) {
        JSONObject ext = new JSONObject();
        try {
            // If this lookup fails, nothing has been put yet, and "{}" is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ext.put("packageName", context.getPackageName());
            ext.put("versionName", info.versionName);
            ext.put("versionCode", info.versionCode);
            ext.put("model", Build.MODEL);
            ext.put("osVersion", Build.VERSION.RELEASE);
            ext.put("oaid", oaid);
        } catch (Exception e) {
            Log.e("hz", "buildExt error: " + e);
        }
        return ext.toString();
    }

    public static void loadLibrary(Context context) {
        JLibrary.InitEntry(context);
    }

    /**
     * Asks the device-identifier service for the OAID and keeps it for buildExt.
     */
    public static void initMiitHelper(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null) {
                    oaid = supplier.getOAID();
                }
            }
        });
    }
}
