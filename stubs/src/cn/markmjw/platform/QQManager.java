// Stand-in for cn.markmjw.platform.QQManager (not served by any registry). It acts as if a QQ
// client is installed; a share keeps what it was handed in lastShared (and the target in
// lastScene), so a run can see what the app would share.
package cn.markmjw.platform;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class QQManager {

    public static final String SCENE_QQ = "qq";
    public static final String SCENE_QZONE = "qzone";

    private static QQManager instance;

    /** The last share; for Qzone the image uri is the first of the urls. */
    public static ShareModel lastShared;

    /** SCENE_QQ or SCENE_QZONE for lastShared. */
    public static String lastScene;

    public static boolean isInstalled(Context context) {
        return true;
    }

    public static synchronized QQManager getInstance(Context context) {
        if (instance == null) {
            instance = new QQManager();
        }
        return instance;
    }

    public void shareToQQWithImage(Activity activity, String imageUri) {
        keep(SCENE_QQ, null, null, null, imageUri);
    }

    public void shareToQQWithNetworkImage(Activity activity, String title, String description,
                                          String url, String imageUrl) {
        keep(SCENE_QQ, title, description, url, imageUrl);
    }

    public void shareToQzoneWithNetWorkImages(Activity activity, String title, String description,
                                              String url, ArrayList<String> imageUrls) {
        keep(SCENE_QZONE, title, description, url,
                imageUrls == null || imageUrls.isEmpty() ? null : imageUrls.get(0));
    }

    private void keep(String scene, String title, String description, String url, String imageUri) {
        ShareModel model = new ShareModel();
        model.setTitle(title);
        model.setDescription(description);
        model.setShareUrl(url);
        model.setImageUri(imageUri);
        lastShared = model;
        lastScene = scene;
    }
}
