/*
 * Copies the Android OS version and hardware build fields from android.os.Build into a new JSON
 * object, using each Build field's own name as its key.
 */
package com.zalvono.sylib.ui3.feedback;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    public static JSONObject getDeviceInfo() {
        JSONObject devInfo = new JSONObject();
        // If any put throws, the remaining keys are skipped and the object is returned holding
        // only the keys put so far; the result is never null.
        try {
            devInfo.put("CODENAME", Build.VERSION.CODENAME);
            devInfo.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
            devInfo.put("RELEASE", Build.VERSION.RELEASE);
            devInfo.put("SDK_INT", Build.VERSION.SDK_INT);

            devInfo.put("BOARD", Build.BOARD);
            devInfo.put("CPU_ABI", Build.CPU_ABI);
            devInfo.put("DISPLAY", Build.DISPLAY);
            devInfo.put("FINGERPRINT", Build.FINGERPRINT);
            devInfo.put("HOST", Build.HOST);
            devInfo.put("ID", Build.ID);
            devInfo.put("MANUFACTURER", Build.MANUFACTURER);
            devInfo.put("MODEL", Build.MODEL);
            devInfo.put("PRODUCT", Build.PRODUCT);
            devInfo.put("TAGS", Build.TAGS);
            // TIME is a long, the build time in milliseconds since the epoch.
            devInfo.put("TIME", Build.TIME);
            devInfo.put("TYPE", Build.TYPE);
            devInfo.put("USER", Build.USER);

            devInfo.put("BOOTLOADER", Build.BOOTLOADER);
            devInfo.put("CPU_ABI2", Build.CPU_ABI2);
            devInfo.put("HARDWARE", Build.HARDWARE);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return devInfo;
    }
}
