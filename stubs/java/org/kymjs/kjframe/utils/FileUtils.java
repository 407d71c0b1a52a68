// Stand-in for KJFrame (org.kymjs.kjframe) FileUtils: the external storage path.
package org.kymjs.kjframe.utils;

import android.os.Environment;

public final class FileUtils {

    private FileUtils() {
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
