// Stand-in for cn.markmjw.platform (social sign-in and share; not served by any registry). No
// platform SDK is behind it, so the app ids it is given are not needed.
package cn.markmjw.platform;

public class PlatformConfig {

    private static PlatformConfig instance;

    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public PlatformConfig initWeibo(String key, String secret, String callback, String scope) {
        return this;
    }

    public PlatformConfig initWechat(String id, String secret, String scope, String state) {
        return this;
    }

    public PlatformConfig initQQ(String id, String key) {
        return this;
    }
}
