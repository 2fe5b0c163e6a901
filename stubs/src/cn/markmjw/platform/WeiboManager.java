// Stand-in for cn.markmjw.platform.WeiboManager (not served by any registry). No Weibo client is
// behind it: a share keeps the model it was handed in lastShared, so a run can see what the app
// would share.
package cn.markmjw.platform;

import android.app.Activity;
import android.content.Context;

public class WeiboManager {

    private static WeiboManager instance;

    /** The last model handed to sendMessage. */
    public static ShareModel lastShared;

    public static synchronized WeiboManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }

    public void sendMessage(Activity activity, ShareModel model) {
        lastShared = model;
    }
}
