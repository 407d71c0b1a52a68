// Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils: logs under the calling class's name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.e(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + ": " + content);
    }
}
