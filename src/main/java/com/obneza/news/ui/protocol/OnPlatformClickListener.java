/*
 * Callback that receives the ShareType of a clicked share platform.
 */
package com.obneza.news.ui.protocol;

import com.obneza.news.data.constants.ShareType;

public interface OnPlatformClickListener {
	void onPlatformClick(ShareType type);
}
