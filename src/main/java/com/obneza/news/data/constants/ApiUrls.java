/*
 * Builds every API address from one base host, read from the system property obneza.api.host when
 * the class first loads, and checks whether a URL belongs to that host. Each address constant is
 * HOST plus a fixed path. To point the app at another server, set the property before the class is
 * first used. Later changes to the property are not seen.
 */
package com.obneza.news.data.constants;

/**
 * 接口地址。服务器地址取自系统属性 obneza.api.host，默认是本机。
 */
public final class ApiUrls {

    /**
     * HOST must stay declared above the address constants. Static fields initialise in text order,
     * so a constant placed earlier would read HOST as null and become "null/api/...". Because
     * getProperty runs at run time, none of these are compile-time constants, so other classes
     * read them from here rather than inlining them.
     */
    public static final String HOST = System.getProperty("obneza.api.host", "http://127.0.0.1:8360");

    /** 是否本站的页面：用户信息只交给这些页面。 */
    public static boolean isOwnPage(String url) {
        return url != null && url.startsWith(HOST + "/");
    }

    public static final String ARTICLE_DETAIL_URL = HOST + "/api/article_detail";
    public static final String BROADCAST_DETAIL_URL = HOST + "/api/broadcast_detail";
    public static final String CHANNEL_LIST_URL = HOST + "/api/channel_list";
    public static final String CHANNEL_LIST_V2_URL = HOST + "/api/channel_list_v2";
    public static final String COMMENT_ADD_URL = HOST + "/api/comment_add";
    public static final String COMMENT_DELETE_URL = HOST + "/api/comment_delete";
    public static final String COMMENT_LIST_URL = HOST + "/api/comment_list";
    public static final String CONTENT_LIST_URL = HOST + "/api/content_list";
    public static final String CONTENT_VIEW_URL = HOST + "/api/content_view";
    public static final String COUPON_LIST_URL = HOST + "/api/coupon_list";
    public static final String COUPON_PAST_URL = HOST + "/api/coupon_past";
    public static final String FAV_ADD_URL = HOST + "/api/fav_add";
    public static final String FAV_DELETE_URL = HOST + "/api/fav_delete";
    public static final String FAV_LIST_URL = HOST + "/api/fav_list";
    public static final String IMAGE_CODE_URL = HOST + "/api/image_code";
    public static final String IMAGE_DETAIL_URL = HOST + "/api/image_detail";
    public static final String LIKE_INDEX_URL = HOST + "/api/like_index";
    public static final String PROBLEM_ADD_URL = HOST + "/api/problem_add";
    public static final String PROBLEM_DETAIL_URL = HOST + "/api/problem_detail";
    public static final String SAVE_MY_CHANNEL_URL = HOST + "/api/save_my_channel";
    public static final String SEARCH_LIST_URL = HOST + "/api/search_list";
    public static final String SEND_SMS_URL = HOST + "/api/send_sms";
    public static final String SPECIAL_DETAIL_URL = HOST + "/api/special_detail";
    public static final String UPDATE_CUSTOM_CHANNEL_URL = HOST + "/api/update_custom_channel";
    public static final String USER_DELETE_POST_URL = HOST + "/api/user_delete_post";
    public static final String USER_FEEDBACK_URL = HOST + "/api/user_feedback";
    public static final String USER_LOGIN_ACCOUNT_URL = HOST + "/api/user_login_account";
    public static final String USER_LOGIN_URL = HOST + "/api/user_login";
    public static final String USER_MESSAGE_URL = HOST + "/api/user_message";
    public static final String USER_NAME_CHECK_URL = HOST + "/api/user_name_check";
    public static final String USER_PORTRAIT_URL = HOST + "/api/user_portrait";
    public static final String USER_POSTS_URL = HOST + "/api/user_posts";
    public static final String USER_UNREAD_COUNT_URL = HOST + "/api/user_unread_count";
    public static final String USER_UPDATE_PROFILE_URL = HOST + "/api/user_update_profile";
    public static final String VERSION_URL = HOST + "/api/version";
    public static final String VIDEO_DETAIL_URL = HOST + "/api/video_detail";
    public static final String VR_DETAIL_URL = HOST + "/api/vr_detail";
}
