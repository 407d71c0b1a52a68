/*
 * Shared string constants; FILE_APK_PATH is computed once, when the class loads, from the external
 * storage directory plus a fixed subpath.
 */
package com.lanravik.config;

import android.os.Environment;

public class KeyConstants {
    public static final String SMARTBOX_TYPE = "64";
    public static final String CANBOX_TYPE = "94";
    public static final String FILE_APK_PATH = Environment.getExternalStorageDirectory() + "/data/lanravik/APK";
    public static final String PLAATFORMNAME = "android-samrtbox";
}
