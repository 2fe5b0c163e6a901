/*
 * Forum response data holding session values, member profile fields, an image id and a notice. It
 * fulfils IHasForumNotice by returning that notice.
 */
package com.obneza.news.data.modle.forum;

import com.obneza.news.ui.protocol.IHasForumNotice;

public class ForumUploadResult implements IHasForumNotice {
    public String saltkey;
    public String auth;
    public String member_uid;
    public String formhash;
    public int imgid;


    public String avatar;
    public String member_username;
    public String member_avatar;
    public String groupid;
    public String readaccess;
    public String ismoderator;
    public String cookiepre;
    public ForumNotice notice;
    public String gender;

    @Override
    public ForumNotice getForumNotice() {
        return notice;
    }
}
