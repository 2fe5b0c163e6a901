/*
 * Three channel categories, each tied to a fixed integer typeCode.
 */
package com.obneza.news.data.constants;

/**
 * 频道分类，typeCode 作为 cate 参数请求频道列表
 */
public enum ContentType {

    News(2),
    Videos(4),
    Vr(11);

    public final int typeCode;

    ContentType(int typeCode) {
        this.typeCode = typeCode;
    }
}
