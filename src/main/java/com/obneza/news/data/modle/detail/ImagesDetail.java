/*
 * Detail record for an image set, adding an image count and a list of image and description pairs.
 */
package com.obneza.news.data.modle.detail;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagesDetail extends BaseDetail implements Serializable {

    public int image_num;
    public ArrayList<ImageExtend> extend;

    public static class ImageExtend implements Serializable {

        public String image;
        public String desc;
    }

}
