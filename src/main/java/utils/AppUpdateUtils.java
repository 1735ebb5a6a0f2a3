/*
 * Finds a directory for downloaded files, preferring the app's external storage and falling back
 * to internal storage. The chosen directory is created if it is missing, and a failure to create
 * it is only logged. The three getDown helpers put a file name under the "down", "product_img" or
 * "assort_img" subdirectory.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

public class AppUpdateUtils {
    /**
     * 获取缓存目录
     * 优先使用外部存储
     */
    public static File getCacheDirectory(Context context,String dirName) {
        // getExternalCacheDirectory returns null when external storage is not mounted, and only
        // then does the internal directory get used.
        File appCacheDir = getExternalCacheDirectory(context,dirName);
        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(context,dirName);
        }
        if (appCacheDir == null) {
            LogUtils.e("getCacheDirectory","getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // Even when the directory cannot be created, the File is still returned.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogUtils.e("getCacheDirectory","getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }

    /**
     * 获取外部存储中的目录
     */
    public static File getExternalCacheDirectory(Context context,String dirName) {
        File appCacheDir = null;
        // In any state other than mounted this method returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An empty dirName uses the external cache directory. A non-empty dirName uses a
            // directory under the external files area, not the cache.
            if (TextUtils.isEmpty(dirName)){
                appCacheDir = context.getExternalCacheDir();
            }else {
                appCacheDir = context.getExternalFilesDir(dirName);
            }

            if (appCacheDir == null) {
                //这个是没找到目录时，自己手动创建的
                appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + dirName);
            }
            if (appCacheDir == null) {
                LogUtils.e("getExternalDirectory","getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    LogUtils.e("getExternalDirectory","getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            //sd卡不存在
            LogUtils.e("getExternalDirectory","getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * 获取内部存储中的目录
     */
    public static File getInternalCacheDirectory(Context context, String dirName) {
        File file;
        // A non-empty dirName gives a subdirectory of the files directory rather than of the cache
        // directory.
        if (TextUtils.isEmpty(dirName)) {
            //获取当前应用内cache目录
            file = context.getCacheDir();
        } else {
            //获取当前应用内文件目录下的子目录
            file = new File(context.getFilesDir(), dirName);
        }
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogUtils.e("getInternalDirectory","getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return file;
    }

    public static File getDownAppFile(Context context,String fileName){
        // Only the directory is created here. The returned File is just a path and the file itself
        // is not created.
        return new File(getCacheDirectory(context,"down").toString(),fileName);
    }
    public static File getDownProductImgFile(Context context,String fileName){
        return new File(getCacheDirectory(context,"product_img").toString(),fileName);
    }
    public static File getDownAssortImgFile(Context context,String fileName){
        return new File(getCacheDirectory(context,"assort_img").toString(),fileName);
    }

}
