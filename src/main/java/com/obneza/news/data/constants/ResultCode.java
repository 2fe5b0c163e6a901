/*
 * Maps server reply codes to named results and, when given a context, shows a short toast for
 * every result other than SUCCESS.
 */
package com.obneza.news.data.constants;

import android.content.Context;
import android.widget.Toast;

/**
 * 接口返回码
 */
public enum ResultCode {

    SUCCESS(200, null),
    PARAM_ERROR(400, "请求参数错误"),
    NOT_LOGIN(401, "登录已失效，请重新登录"),
    SIGN_ERROR(403, "请求签名错误"),
    NOT_FOUND(404, "内容不存在"),
    UNKNOWN(-1, "请求失败");

    private final int code;
    private final String message;

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * 把服务器返回码转换为 ResultCode，失败时直接提示用户。context 可以为 null，此时不提示。
     */
    public static ResultCode handleResultCode(Context context, int code) {
        // A code with no match, such as 500 or 0, stays UNKNOWN. The loop stops at the first equal
        // code.
        ResultCode result = UNKNOWN;
        for (ResultCode resultCode : values()) {
            if (resultCode.code == code) {
                result = resultCode;
                break;
            }
        }
        // SUCCESS is excluded here, so its null message is never shown. For example, 401 yields
        // NOT_LOGIN and toasts that entry's message.
        if (result != SUCCESS && context != null) {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
