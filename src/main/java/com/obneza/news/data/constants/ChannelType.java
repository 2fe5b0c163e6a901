package com.obneza.news.data.constants;

/**
 * 内容类型，code 为服务器下发的 type
 */
public enum ChannelType {

    /**
     * Codes are sparse (1, 2, 3, 4, 9, ...), so match on code, never on ordinal().
     */
    SPECIAL_NEW(1), // 专题
    NEWS(2), // 新闻
    IMAGES(3), // 组图
    VIDEOS(4), // 视频
    LIVES(9), // 直播
    VR(11), // VR
    QUESTION(12), // 问答
    OTHERS(16); // 其他（网页）

    public final int code;

    ChannelType(int code) {
        this.code = code;
    }
}
