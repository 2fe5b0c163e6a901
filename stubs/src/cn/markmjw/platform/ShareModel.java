// Stand-in for cn.markmjw.platform.ShareModel (not served by any registry): what is shared.
package cn.markmjw.platform;

import android.graphics.Bitmap;

/**
 * Plain holder of a share's title, description, link, image, text and thumbnail; imageType has no
 * setter, so it stays 0.
 */
public class ShareModel {

    private String title;
    private String description;
    private String shareUrl;
    private String imageUri;
    private String text;
    private Bitmap thumbnail;
    private int imageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getImageType() {
        return imageType;
    }
}
