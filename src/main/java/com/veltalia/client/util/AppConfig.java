/*
 * Records in private preferences whether first-run setup has been done, and raises an in-memory
 * flag telling the next controller to sync installed state.
 */
package com.veltalia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfig {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_SETUP_DONE = "setup_done";

    /**
     * 下次创建DownloadController时是否同步已安装状态。
     */
    public static boolean needsSync;

    public static boolean needsSetup(Context context) {
        return !preferences(context).getBoolean(KEY_SETUP_DONE, false);
    }

    public static void setup(Context context) {
        // commit writes synchronously, so needsSetup sees the change right away; needsSync lives
        // only in memory and is lost with the process.
        preferences(context).edit().putBoolean(KEY_SETUP_DONE, true).commit();
        AppConfig.needsSync = true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
