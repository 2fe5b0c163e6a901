// Stand-in for cn.markmjw.platform.WechatManager (not served by any registry). It acts as if a
// WeChat client that supports the timeline is installed; a share keeps what it was handed in
// lastShared (and the scene in lastScene), so a run can see what the app would share.
package cn.markmjw.platform;

import android.content.Context;
import android.graphics.Bitmap;

public class WechatManager {

    public static final String SCENE_FRIEND = "friend";
    public static final String SCENE_TIMELINE = "timeline";

    /** WeChat's thumbnail limit, in pixels per side. */
    private static final int THUMB_SIZE = 150;

    private static WechatManager instance;

    /** The last share: title, description, url and thumbnail as handed to sendFriend/sendTimeLine. */
    public static ShareModel lastShared;

    /** SCENE_FRIEND or SCENE_TIMELINE for lastShared. */
    public static String lastScene;

    public static synchronized WechatManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatManager();
        }
        return instance;
    }

    /**
     * Always true here; the real manager asks the WeChat SDK whether the client is installed.
     */
    public boolean isInstalled() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Scales the bitmap down to fit a WeChat thumbnail, keeping its aspect ratio; null stays null.
     */
    public Bitmap zoomOut(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= THUMB_SIZE && height <= THUMB_SIZE) {
            return bitmap;
        }
        float scale = Math.min((float) THUMB_SIZE / width, (float) THUMB_SIZE / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public void sendFriend(String title, String description, String url, Bitmap thumbnail) {
        keep(SCENE_FRIEND, title, description, url, thumbnail);
    }

    public void sendTimeLine(String title, String description, String url, Bitmap thumbnail) {
        keep(SCENE_TIMELINE, title, description, url, thumbnail);
    }

    private void keep(String scene, String title, String description, String url, Bitmap thumbnail) {
        ShareModel model = new ShareModel();
        model.setTitle(title);
        model.setDescription(description);
        model.setShareUrl(url);
        model.setThumbnail(thumbnail);
        lastShared = model;
        lastScene = scene;
    }
}
