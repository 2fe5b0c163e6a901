/*
 * Serializable callback reporting a login result, CODE_SUCCESS or CODE_FAILED, together with its
 * LoginInfo.
 */
package com.obneza.news.ui.protocol;

import com.obneza.news.data.modle.LoginInfo;

import java.io.Serializable;

public interface IThirdLoginListener extends Serializable {
	void loginStatus(int code, LoginInfo loginInfo);

	int CODE_SUCCESS = 0;
	int CODE_FAILED = 1;
}
