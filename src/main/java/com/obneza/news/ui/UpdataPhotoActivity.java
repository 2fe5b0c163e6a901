/*
 * Lets the user crop a picked image and uploads the crop as the new avatar. launch passes the
 * image path through the intent, and onCreate shows that image in ClipImageLayout and wires a
 * ShareImageUploader back to this activity. The title bar's right button crops the image, saves
 * the bitmap to a file and starts the upload. The uploader's callbacks then close the loading
 * dialog and either finish on success or keep the screen open after a failure.
 */
package com.obneza.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obneza.news.R;
import com.obneza.news.ui.view.ClipImageLayout;
import com.obneza.news.upload.AbstractImageUploader;
import com.obneza.news.upload.ShareImageUploader;
import com.obneza.news.upload.UploadImageItem;
import com.obneza.news.util.FileUtils;

/**
 * 头像裁剪：显示选好的图片，裁出方框内的部分，保存后上传到USER_PORTRAIT_URL。上传成功后关闭，
 * 个人资料页回到前台时重新加载，显示新头像。
 */
public class UpdataPhotoActivity extends BaseActivity implements AbstractImageUploader.UploadListener {

    /**
     * Intent key shared by launch and onCreate; both must use the same key for the path to arrive.
     */
    private static final String EXTRA_IMAGE_PATH = "image_path";

    private ClipImageLayout clipImageLayout;

    private ShareImageUploader imageUploader;

    /**
     * imagePath is the resized copy AbstractImageUploader saved from the picked file.
     */
    public static void launch(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, UpdataPhotoActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_photo);
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText(getString(R.string.updata_photo_title));
        setTitleRightText(getString(R.string.updata_photo_done));
        setTitleDivider(R.color.divider_color);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
        // The path is read only in onCreate, so the image is set once per creation of the
        // activity.
        clipImageLayout.setImageUrl(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        imageUploader = new ShareImageUploader(this);
        imageUploader.setUploadListener(this);
    }

    /**
     * The title bar's right button: crop, save and upload.
     */
    @Override
    public void onRightClick() {
        Bitmap bitmap = clipImageLayout.getClipBitmap();
        // The crop is written to a file first because the uploader takes a path; the item records
        // that file as local, with the cropped bitmap's pixel size.
        String path = FileUtils.saveBitmap(bitmap);
        UploadImageItem item = new UploadImageItem();
        item.local = true;
        item.path = path;
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
        // The loading dialog stays up until one of the uploader callbacks below dismisses it.
        showLoading(R.string.updata_photo_uploading, false);
        imageUploader.uploadFile(path, item);
    }

    @Override
    public void onUploadStarted(UploadImageItem uploadImageItem) {

    }

    @Override
    public void onUploadSucceeded(UploadImageItem uploadImageItem) {
        dismissLoading();
        showToast(R.string.updata_photo_success);
        finish();
    }

    @Override
    public void onUploadFailed(UploadImageItem uploadImageItem) {
        dismissLoading();
        // The activity stays open after a failure, so pressing the title button again crops and
        // uploads anew.
        showToast(R.string.updata_photo_failed);
    }
}
