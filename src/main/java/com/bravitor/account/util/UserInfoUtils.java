/*
 * Writes text files into a bravitor folder at the root of external storage. writeTxtToFile creates
 * any missing folders and replaces the whole file with the UTF-8 text. A failed write is only
 * logged, so callers are not told of it.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UserInfoUtils {

    /**
     * The folder on external storage where the SDK keeps its account list.
     */
    public static String getUserInfoPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/bravitor/";
    }

    public static void writeTxtToFile(String content, String path, String fileName) {
        File folder = new File(path);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("hz", "writeTxtToFile error: " + e);
        }
    }
}
