/*
 * Asks Dexter for a single runtime permission and reports the result to the given listener.
 */
package com.obneza.news.util;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.PermissionListener;

public class PermissionHelper {
    /**
     * @param permission 参照{@link android.Manifest.permission}
     */
    public synchronized static void requestPermission(PermissionListener listener, String permission) {
        try {
            // Any exception thrown by Dexter is caught and ignored.
            Dexter.checkPermission(listener, permission);
        } catch (Exception e) {
        }
    }
}
