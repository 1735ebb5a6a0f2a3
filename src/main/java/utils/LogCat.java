/*
 * Writes debug and error messages to log files through LogUtils, with the log directory set once
 * when the class loads.
 */
package utils;

import com.blankj.utilcode.util.LogUtils;

public class LogCat {
    private static final String TAG = "LOG";

    static {
        LogUtils.getConfig().setDir(Constant.LogFilePath);
    }

    public static void d(Object... contents) {
        LogUtils.file(LogUtils.D, contents);
    }

    public static void e(Object... contents) {
        LogUtils.file(LogUtils.E, contents);
    }


}
