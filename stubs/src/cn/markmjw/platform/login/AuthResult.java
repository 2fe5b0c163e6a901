// Stand-in for cn.markmjw.platform.login.AuthResult (not served by any registry): the platform,
// user id and access token a sign-in returns.
package cn.markmjw.platform.login;

public class AuthResult {

    public static final int FROM_WEIBO = 1;
    public static final int FROM_WECHAT = 2;
    public static final int FROM_QQ = 3;

    /** FROM_WEIBO, FROM_WECHAT or FROM_QQ. */
    public int from;

    public String id;

    public String accessToken;

    public void copy(AuthResult other) {
        this.from = other.from;
        this.id = other.id;
        this.accessToken = other.accessToken;
    }
}
