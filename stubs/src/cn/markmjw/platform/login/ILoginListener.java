// Stand-in for cn.markmjw.platform.login.ILoginListener (not served by any registry).
package cn.markmjw.platform.login;

public interface ILoginListener {

    /**
     * @param status 2 loading, 3 success (data is the AuthResult), 4 exception, 5 cancelled, 6 error
     */
    void loginStatus(int status, Object data);
}
