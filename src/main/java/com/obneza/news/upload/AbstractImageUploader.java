/*
 * Lets a screen pick images from a gallery picker, the camera or a multi-image selector, shrinks
 * each one, and writes it to a numbered JPEG in the app's image directory. Results come back
 * through onActivityResult, which sends gallery URIs to loadFromUri and file paths to
 * loadFromFile. loadFromUri passes its JPEG to uploadFile, while loadFromFile hands its JPEG to
 * UpdataPhotoActivity instead. uploadFile adds the item to the shared items list and tells the
 * UploadListener, and createRequest's callbacks then mark the item uploaded or drop it again.
 * Subclasses supply the target URL and form fields, and may replace the request or the picking
 * mode.
 */
package com.obneza.news.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.forum.ForumUploadResult;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.task.AsyncTaskBase;
import com.obneza.news.network.volley.HttpMultiRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.MultipartRequestParams;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.UpdataPhotoActivity;
import com.obneza.news.ui.adapter.StringListAdapter;
import com.obneza.news.ui.protocol.ILifecycleListener;
import com.obneza.news.ui.widget.LinearLayoutListView;
import com.obneza.news.util.BitmapSaver;
import com.obneza.news.util.FileUtils;
import com.obneza.news.util.PermissionHelper;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public abstract class AbstractImageUploader implements ILifecycleListener {

    /**
     * Each branch in onActivityResult keys on one of these codes, so another request the same
     * activity routes here must not reuse them.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_CAPTURE_IMAGE = 1002;
    public static final int REQUEST_MULTI_SELECT = 1003; // 多选
    public static final int REQUEST_SINGLE_SELECT = 1004; // 单选

    /**
     * The add, remove and listener calls in uploadFile are queued through this runner rather than
     * run inline.
     */
    private TaskRunner executor = new TaskRunner();

    protected UploadListener listener;

    protected Dialog chooserDialog;

    /**
     * Static, so one counter is shared by every uploader in the process; each call to
     * nextTempImagePath bumps it, giving temp_img_1.jpg, temp_img_2.jpg and so on.
     */
    private static int imageCounter;

    protected BaseActivity activity;

    /**
     * Holds items added by uploadFile or setItems; a successful upload keeps its item here, and
     * every failure path in this class removes it.
     */
    protected List<UploadImageItem> items = new ArrayList<>();

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    protected TextView titleView;

    /**
     * Removes by equals, so only the first matching entry goes, and no listener is notified.
     */
    public void removeItem(UploadImageItem item) {
        this.items.remove(item);
    }

    /**
     * The activity is used for dialogs, permission-gated launches, result-code handling and
     * toasts, and it receives this uploader through setLifecycleListener.
     */
    public AbstractImageUploader(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Multipart field name under which uploadFile attaches the image stream; override it to match
     * a different server form.
     */
    protected String getFileFieldName() {
        return "Filedata";
    }

    /**
     * The started callback and items.add are queued on the executor, while the request is built
     * and sent on the caller's thread. A missing file or any exception while building queues a
     * removal and onUploadFailed instead.
     */
    public final void uploadFile(String imagePath, final UploadImageItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                items.add(item);
                if (listener != null) {
                    listener.onUploadStarted(item);
                }
            }
        });

        try {
            File file = new File(imagePath);
            MultipartRequestParams params = buildParams(item);
            params.put(getFileFieldName(), new FileInputStream(file), file.getName());

            HttpMultiRequest request = createRequest(params, item);
            // Volley policy of a 60-second timeout, zero retries and backoff multiplier 1, so a
            // slow upload fails once instead of being sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            request.execute();
        } catch (Exception e) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    items.remove(item);
                    if (listener != null) {
                        listener.onUploadFailed(item);
                    }
                }
            });
        }
    }

    /**
     * Signs an empty header map for each request, and its callbacks change the item in place, so
     * the listener sees the same object that uploadFile added.
     */
    protected HttpMultiRequest createRequest(MultipartRequestParams params, final UploadImageItem item) {
        return new HttpMultiRequest<ForumUploadResult>(getUploadUrl(), params, "data") {

            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(new HashMap<String, String>());
            }

            @Override
            protected void onResponse(HttpResult<ForumUploadResult> result) {
                // Success needs the code check, a data body and a non-negative imgid; for example
                // imgid 0 counts as uploaded, but -1 sends the item down the failure path.
                if (ResultCode.handleResultCode(activity, result.code) == ResultCode.SUCCESS
                        && result.data != null && result.data.imgid >= 0) {
                    item.local = false;
                    item.imageId = result.data.imgid;
                    // An empty member_avatar keeps whatever url the item already had.
                    if (!TextUtils.isEmpty(result.data.member_avatar)) {
                        item.url = result.data.member_avatar;
                    }
                    if (listener != null) {
                        listener.onUploadSucceeded(item);
                    }
                } else {
                    items.remove(item);
                    if (listener != null) {
                        listener.onUploadFailed(item);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception ex) {
                items.remove(item);
                if (listener != null) {
                    listener.onUploadFailed(item);
                }
            }
        };
    }

    /**
     * Called by uploadFile before the file part is added, so the returned params carry the
     * subclass's text fields.
     */
    public abstract MultipartRequestParams buildParams(UploadImageItem item);

    public abstract String getUploadUrl();

    public final List<UploadImageItem> getItems() {
        return items;
    }

    /**
     * Copies into the existing list rather than replacing it, so a reference already obtained from
     * getItems stays valid and sees the new contents.
     */
    public void setItems(ArrayList<UploadImageItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    public final void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * By default picking shows the gallery/camera dialog; subclasses may route to pickSingleImage
     * or pickMultipleImages instead.
     */
    public void pickImage() {
        showChooserDialog();
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE first. On grant it opens the multi-image selector with a
     * camera tile and a cap of maxCount images; on denial it falls back to the chooser dialog.
     */
    protected void pickMultipleImages(final int maxCount) {
        PermissionHelper.requestPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Registered before launching, so this uploader's onActivityResult receives the
                // selection.
                activity.setLifecycleListener(AbstractImageUploader.this);
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                activity.startActivityForResult(intent, REQUEST_MULTI_SELECT);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse denied) {
                showChooserDialog();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues straight to the system prompt without showing a rationale of its own.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Same permission flow as pickMultipleImages, but in single mode and answered under
     * REQUEST_SINGLE_SELECT.
     */
    protected void pickSingleImage() {
        PermissionHelper.requestPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                activity.setLifecycleListener(AbstractImageUploader.this);
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                activity.startActivityForResult(intent, REQUEST_SINGLE_SELECT);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse denied) {
                showChooserDialog();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void showChooserDialog() {
        // The dialog is built once on first use and then reused, so its click handler stays bound
        // to this uploader and activity.
        if (null == chooserDialog) {
            StringListAdapter adapter = new StringListAdapter(activity);
            ArrayList<String> items = new ArrayList<String>();
            items.add("相册");
            items.add("相机");
            adapter.setItems(items);

            chooserDialog = new Dialog(activity, R.style.CustomDialogNoTitle);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayoutListView listView = (LinearLayoutListView) inflater
                    .inflate(R.layout.vw_dialog_single_choice, null);
            listView.setDividerView(R.layout.vw_dialog_list_divider);
            listView.setOnItemClickListener(new LinearLayoutListView.OnItemClickListener() {
                @Override
                public void onItemClick(Object adapterView, View view, int position) {
                    // Position 0 is the first string added to the adapter and 1 the second, so
                    // reordering that list means changing these branches too.
                    if (position == 0) {
                        // pick image from gallery
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        activity.setLifecycleListener(AbstractImageUploader.this);
                        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    } else if (position == 1) {
                        // capture photo by camera
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(getTempUploadPath());
                        // empty a leftover file so an aborted capture is not taken for a new photo
                        if (file.exists()) {
                            try {
                                FileWriter fileWriter = new FileWriter(file);
                                fileWriter.write("");
                                fileWriter.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The camera writes its photo to this file, and onActivityResult reads the
                        // same path back.
                        Uri imageUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        activity.setLifecycleListener(AbstractImageUploader.this);
                        activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                    }

                    // Dismissed after either choice, before any result arrives.
                    chooserDialog.dismiss();
                }
            });
            listView.setAdapter(adapter);
            chooserDialog.setContentView(listView);
            chooserDialog.setCanceledOnTouchOutside(true);
        }
        chooserDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored silently, as are request codes not listed below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MULTI_SELECT:
                    final List<String> selected = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    // An absent or empty selection returns without touching the items.
                    if (selected == null || selected.size() <= 0) {
                        return;
                    }
                    // Each selected file is decoded and rewritten off the calling thread, one
                    // after another in selection order.
                    new AsyncTaskBase<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            for (String picPath : selected) {
                                loadFromFile(new File(picPath));
                            }
                            return null;
                        }
                    }.execute();
                    break;
                // Only the first path is used, and this decoding runs on the thread that delivered
                // the result, unlike the multi-select branch.
                case REQUEST_SINGLE_SELECT:
                    List<String> select = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (select != null && select.size() > 0) {
                        File file = new File(select.get(0));
                        loadFromFile(file);
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    // loadFromUri opens the returned content URI through the ContentResolver, so
                    // sources that are not plain files work too.
                    Uri imageUri = intent.getData();
                    loadFromUri(imageUri);
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    File file = new File(getTempUploadPath());
                    // A zero length means the camera did not write over the emptied file, so an
                    // aborted capture is reported as a load failure rather than processed.
                    if (file.exists() && file.length() > 0) {
                        try {
                            loadFromFile(file);
                        } catch (Exception e) {
                            activity.showToast("图片加载失败");
                        }
                    } else {
                        activity.showToast("图片加载失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the image twice: first only its bounds, then the pixels, because the first read uses
     * up the stream. The sample size comes from getMaxImageSize over the longer side; for a
     * 4000x3000 image that ratio is 600/4000 = 0.15, and if calcSampleSize turned it into 4 the
     * item would record 1000x750. IOExceptions are only printed, so no listener hears about them.
     */
    private void loadFromUri(Uri imageUri) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            UploadImageItem item = new UploadImageItem();
            InputStream is = resolver.openInputStream(imageUri);

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, ops);

            int realWidth = ops.outWidth;
            int realHeight = ops.outHeight;

            ops.inSampleSize = BitmapSaver.calcSampleSize(
                    getMaxImageSize() / (float) Math.max(realWidth, realHeight));
            ops.inJustDecodeBounds = false;

            // Dimensions come from the raw sizes divided by the sample size, not from the decoded
            // bitmap.
            item.width = realWidth / ops.inSampleSize;
            item.height = realHeight / ops.inSampleSize;

            is.close();

            is = resolver.openInputStream(imageUri);

            Bitmap bm = BitmapFactory.decodeStream(is, null, ops);

            String imagePath = nextTempImagePath();

            // Re-encoded at JPEG quality 90 into a fresh numbered path, so the source image is
            // left untouched.
            BitmapSaver.save(bm, imagePath, 90, Bitmap.CompressFormat.JPEG);

            item.path = imagePath;

            is.close();

            uploadFile(imagePath, item);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-pass decode as loadFromUri, but the ratio uses the shorter side and the saved path
     * goes to UpdataPhotoActivity rather than to uploadFile.
     */
    private void loadFromFile(File file) {
        try {
            UploadImageItem item = new UploadImageItem();
            // Marked local here, while loadFromUri does not set this flag.
            item.local = true;

            InputStream is = new FileInputStream(file);

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, ops);

            int realWidth = ops.outWidth;
            int realHeight = ops.outHeight;

            ops.inSampleSize = BitmapSaver.calcSampleSize(
                    getMaxImageSize() / (float) Math.min(realWidth, realHeight));

            // keep the decoded image at no more than 640000 pixels
            if ((realWidth / ops.inSampleSize) * (realHeight / ops.inSampleSize) > 640000.0F) {
                // For 4000x3000, if calcSampleSize gave 2 the estimate is 2000x1500 = 3,000,000
                // pixels, over the cap, so the factor is recomputed from sqrt(640000 / 12,000,000)
                // ≈ 0.23 through calcSampleSizeCeil.
                ops.inSampleSize = BitmapSaver.calcSampleSizeCeil((float) Math.sqrt(640000.0F / (realWidth * realHeight)));
            }

            ops.inJustDecodeBounds = false;

            item.width = realWidth / ops.inSampleSize;
            item.height = realHeight / ops.inSampleSize;

            is.close();

            is = new FileInputStream(file);

            Bitmap bm = BitmapFactory.decodeStream(is, null, ops);

            BitmapFactory.decodeStream(is, null, ops);

            String imagePath = nextTempImagePath();

            BitmapSaver.save(bm, imagePath, 90, Bitmap.CompressFormat.JPEG);

            item.path = imagePath;

            is.close();

            // Only the saved path goes to the next screen; the item built here is neither kept nor
            // uploaded by this method.
            UpdataPhotoActivity.launch(activity, imagePath);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Target side length in pixels that both sample-size ratios are measured against; subclasses
     * can override it.
     */
    protected int getMaxImageSize() {
        return 600;
    }

    /**
     * Fixed path, so every camera capture reuses and overwrites the same file.
     */
    private String getTempUploadPath() {
        return FileUtils.getDirPath(FileUtils.DIR_IMAGE) + "temp_upload.jpg";
    }

    /**
     * Numbered names keep multi-select images from overwriting each other while they are processed
     * one after another; the files are not deleted here.
     */
    private String nextTempImagePath() {
        imageCounter++;
        return FileUtils.getDirPath(FileUtils.DIR_IMAGE) + "temp_img_" + imageCounter + ".jpg";
    }

    /**
     * For each item passed to uploadFile, started is queued first, then succeeded or failed
     * follows once the request is answered or fails to build.
     */
    public interface UploadListener {
        void onUploadStarted(UploadImageItem uploadImageItem);

        void onUploadSucceeded(UploadImageItem uploadImageItem);

        void onUploadFailed(UploadImageItem uploadImageItem);
    }
}
