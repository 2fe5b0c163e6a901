// Stand-in for the Umeng SDK's debug log helper (com.umeng.common.log.LogUtil; the app also called
// it under the obfuscated name com.umeng.a.a.a_2). Not in any served Umeng artifact; writes to
// android.util.Log.
package com.umeng.common.log;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
