/*
 * Callback with the onActivityResult signature: request code, result code and result Intent.
 */
package com.obneza.news.ui.protocol;

import android.content.Intent;

public interface ILifecycleListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
