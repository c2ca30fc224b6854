/*
 * Stand-in for the device-identifier (OAID) SDK, a device service that no registry serves.
 * The real loader loads the SDK's native library; the stand-in has none to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
