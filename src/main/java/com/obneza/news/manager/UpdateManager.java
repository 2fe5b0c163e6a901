/*
 * Asks the server whether a newer app version exists and, if it does, shows an update dialog on
 * the current context. checkUpdate posts the common request parameters to the version endpoint,
 * signs them into the headers, and compares the returned version name with the installed one using
 * compareVersions. A forced update can only be accepted, which opens the update page, or declined,
 * which exits the app. An optional update can be dismissed, and declining it stores a flag.
 * Request errors are ignored.
 */
package com.obneza.news.manager;

import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.Version;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.CusWebViewActivity;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    private static final String HAS_SHOW_UPDATE_DIALOG_KEY = "has_show_update_dialog";
    /**
     * The private constructor means this is the only instance.
     */
    public static UpdateManager INSTANCE = new UpdateManager();

    private UpdateManager() {
    }

    public void checkUpdate() {
        final Map<String, String> params = new HashMap<>();
        // Common parameters must be added before the request is built, because the same map feeds
        // getHeaders through signParams and getParams, so both see identical fields.
        RequestSigner.addCommonParams(params, true);

        new HttpGsonRequest<Version>(Request.Method.POST, ApiUrls.VERSION_URL, "data") {

            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<Version> response) {
                // handleResultCode receives the response code together with the current context,
                // and only SUCCESS continues past this point.
                ResultCode resultCode = ResultCode.handleResultCode(MyApplication.gContext.getCurrentContext(), response.code);
                if (resultCode == ResultCode.SUCCESS) {
                    final Version version = response.data;
                    Logger.log(response.data.toString());
                    // An update is offered only when the server version is non-empty and strictly
                    // higher; for example, an installed 1.2 against a server 1.2.0 compares equal,
                    // so no dialog appears.
                    if (!TextUtils.isEmpty(version.version) && compareVersions(DeviceUtils.getVersionName(), version.version) < 0) {
                        if (version.force) {
                            // cancelable(false) blocks dismissal by back press or outside tap, so
                            // the user must pick a button, and Cancel exits the app.
                            new MaterialDialog.Builder(MyApplication.gContext.getCurrentContext())
                                    .title(R.string.app_check_version)
                                    .content(version.msg)
                                    .cancelable(!version.force)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();

                                            // The update URL opens in the in-app web view, with an
                                            // empty second argument.
                                            CusWebViewActivity.launch(MyApplication.gContext.getCurrentContext(), version.url, "");
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dialog.dismiss();
                                            MyApplication.gContext.exit();
                                        }
                                    }).show();
                        } else {
                            // This dialog can be cancelled freely, and pressing Cancel records the
                            // shown flag in the app preferences.
                            new MaterialDialog.Builder(MyApplication.gContext.getCurrentContext())
                                    .title(R.string.app_check_version)
                                    .content(version.msg)
                                    .cancelable(!version.force)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();

                                            CusWebViewActivity.launch(MyApplication.gContext.getCurrentContext(), version.url, "");
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dialog.dismiss();
                                            AppHelper.getInstance().putBoolean(HAS_SHOW_UPDATE_DIALOG_KEY, true);
                                        }
                                    }).show();
                        }
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {

            }
        }.execute();
    }

    /**
     * Compares version names part by part as numbers ("2.0.3" is lower than "2.0.10"); a missing
     * part counts as 0, and a part counts by its leading digits.
     */
    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex; comparison stops at the first part that
        // differs.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Long.compare(versionPart(as, i), versionPart(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // The regex drops everything from the first non-digit on, and the leading "0" keeps the
        // string parseable, e.g. "3-beta" becomes "03", which is 3, and "beta" becomes "0", which
        // is 0.
        return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D.*", "")) : 0;
    }
}
