/*
 * Callback that passes a single show flag for edit and delete.
 */
package com.obneza.news.ui.protocol;

public interface IEditDeleteListener {
    void onEditDelete(boolean show);
}
