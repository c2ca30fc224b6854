package com.u8.control;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravitor.account.YDApplication;

import java.io.InputStream;
import java.util.Properties;

public class MutilChannelPackageUtils {

    /**
     * The value of key in the asset file fileName (Java properties), "" when absent.
     */
    public static String getConfigInfo(Context context, String fileName, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception e) {
            return "";
        }
        return properties.getProperty(key, "");
    }

    public static String getChannelFromMeta() {
        return getChannelFromMeta(YDApplication.ydApplication);
    }

    /**
     * The channel from the application's manifest meta-data YD_CHANNEL, "" when it can't be read.
     */
    public static String getChannelFromMeta(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("YD_CHANNEL", "");
        } catch (Exception e) {
            return "";
        }
    }
}
