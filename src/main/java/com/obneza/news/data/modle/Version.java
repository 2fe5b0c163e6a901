/*
 * Holds the latest-version reply: version, force flag, message and installer url, all printed by
 * toString.
 */
package com.obneza.news.data.modle;

/**
 * 最新版本信息
 */
public class Version {

    public String version;
    /**
     * 是否强制更新
     */
    public boolean force;
    public String msg;
    /**
     * 安装包下载地址
     */
    public String url;

    @Override
    public String toString() {
        return "Version{version='" + version + "', force=" + force + ", msg='" + msg + "', url='" + url + "'}";
    }
}
