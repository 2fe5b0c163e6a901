package com.obneza.news.data.modle;

/**
 * 图形验证码，data 是 Base64 编码的图片
 */
public class ImageCode {

    /**
     * Decode the Base64 text to bytes before handing it to an image decoder.
     */
    public String data;
}
