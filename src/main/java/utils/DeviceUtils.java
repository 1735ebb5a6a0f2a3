/*
 * Returns a device identifier. It tries the secure ANDROID_ID setting first, then the telephony
 * device id when that value is empty or equals the one fixed value checked, and finally a random
 * UUID with its dashes removed (32 hex characters). Nothing is stored, so the random fallback
 * gives a different value on each call.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zendelio.mro.lt.App;

import java.util.UUID;

/**
 * @Description: 获取设备IMEI
 */
public class DeviceUtils {

    /***
     * 得到设备号
     * @return 得到设备ID
     */
    public static String getDeviceId() {
        String deviceId = "";
        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            deviceId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            // 无效或已知的通用ANDROID_ID时改用IMEI
            if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equals(deviceId)) {
                TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                deviceId = deviceId.replaceAll("-", "");
            }
        } catch (Exception ex) {
            // Any exception also falls back to a random id; for example,
            // TelephonyManager.getDeviceId throws SecurityException when phone-state permission is
            // missing.
            deviceId = UUID.randomUUID().toString();
            deviceId = deviceId.replaceAll("-", "");
        }
        return deviceId;
    }

}
