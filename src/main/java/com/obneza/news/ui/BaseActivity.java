/*
 * Base for the app's screens. By default it wraps each layout in a StateLayout for content,
 * loading, empty and error pages, and then in a TitleBar. It registers the activity with the
 * application object while it lives and reports resume and pause to Umeng analytics. It also
 * offers one reused toast, one reused loading dialog and a confirm dialog, and all of these stay
 * silent once the activity is finishing or destroyed. Subclasses turn the wrappers off through
 * useStateLayout or useTitleBar, supply their own state builder through createStateBuilder, and
 * receive title-bar and state-page clicks through the listener methods.
 */
package com.obneza.news.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.ui.protocol.ILifecycleListener;
import com.obneza.news.ui.view.BaseLoadingView;
import com.obneza.news.ui.view.StateLayout;
import com.obneza.news.ui.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("unused")
public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener, StateLayout.StateListener , TitleBar.TitleBarListener{
    protected LayoutInflater inflater;
    protected TitleBar titleBar;
    /**
     * Own destroyed flag, set in onDestroy, so that isDestroyed also works below API 17, where
     * Activity has no such method.
     */
    private boolean destroyed = false;
    /**
     * Created on the first showLoading and reused afterwards; loadingView is its content.
     */
    private MaterialDialog loadingDialog;
    private BaseLoadingView loadingView;
    private StateLayout stateLayout;

    /**
     * One toast is kept and its text replaced, so a new message reuses it instead of creating
     * another toast.
     */
    private Toast toast;
    private View contentView;
    private ILifecycleListener lifecycleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        destroyed = false;
        // Added here and removed in onDestroy, so the application's list holds this activity only
        // between those two calls.
        MyApplication.gContext.addActivity(this);
    }

    @Override
    public final void setContentView(int layoutResId) {
        // With no parent, the root's layout_ attributes are dropped, and the wrappers decide its
        // size.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);

        // The state layout goes inside the title bar, so the bar stays visible while the body
        // switches between content, loading, empty and error.
        if (useStateLayout()) {
            wrapWithStateLayout(view);
            view = stateLayout;
        }

        if (useTitleBar()) {
            setupTitleBar(view);
            view = titleBar;
        }

        contentView = view;
        // setupTitleBar has already set the title bar as content; this sets the outermost view
        // again and also covers the case with no title bar.
        super.setContentView(view);
    }

    @Override
    public final void setContentView(View view) {
        if (useStateLayout()) {
            wrapWithStateLayout(view);
            view = stateLayout;
        }
        contentView = view;
        super.setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // The listener sees each result before the activity's own handling runs.
       if (lifecycleListener!=null){
           lifecycleListener.onActivityResult(requestCode, resultCode, data);
       }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupTitleBar(View contentView) {
        titleBar = new TitleBar(this, contentView);
        super.setContentView(titleBar);
        titleBar.setBarClickListener(this);
    }

    private void wrapWithStateLayout(View contentView) {
        // A subclass's builder is used as it is; only the default builder gets this activity, a
        // StateLayout.StateListener, as its click listener.
        StateLayout.EmptyView stateBuilder = createStateBuilder();
        if (stateBuilder == null) {
            stateBuilder = new StateLayout.EmptyView(this);
            stateBuilder.setClickListener(this);
        }
        stateBuilder.setContentView(contentView);
        stateLayout = stateBuilder.build();
    }

    protected StateLayout.EmptyView createStateBuilder() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Set before super so that isActive and showToast already report the activity as gone
        // while teardown runs.
        destroyed = true;
        MyApplication.gContext.removeActivity(this);
        super.onDestroy();
    }

    protected boolean useStateLayout() {
        return true;
    }

    protected boolean useTitleBar() {
        return true;
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }
    public void showToast(String message) {
        // Messages arriving after the activity is finishing or destroyed are dropped.
        if (!destroyed && !isFinishing()) {
            if (toast != null) {
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    public void showLoading(int messageRes, boolean cancelable) {
        showLoading(getString(messageRes), cancelable);
    }

    public void showLoading(String message, boolean cancelable){
        // The default cancel listener is this activity, whose onCancel reacts only when the
        // cancelled dialog is the loading dialog.
        showLoading(message, cancelable, this);
    }
    public void showLoading(String message, boolean cancelable, boolean indeterminate){
        showLoading(message, cancelable, this);
    }
    public void showLoading(String message, boolean cancelable,final DialogInterface.OnCancelListener listener){
        // An empty message or an inactive activity shows nothing and returns quietly.
        if (TextUtils.isEmpty(message) || !isActive()) { return; }
        if (loadingDialog == null) {
            loadingView = new BaseLoadingView(this);
            loadingDialog = new MaterialDialog.Builder(this)
                    .customView(loadingView, false)
                    .build();

         loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingView.setContent(message);
        // Cancelable and listener are set again on every call, because the same dialog is reused
        // with different settings.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(listener);
        loadingDialog.show();
    }


    public void dismissLoading() {
        // Does nothing if the loading dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showConfirmDialog(int descriptionRes) {
        showConfirmDialog(getString(descriptionRes));
    }

    public void showConfirmDialog(String description) {
        // Both buttons only dismiss, so the caller learns nothing about which one was pressed.
        if (isActive()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.toast_title)
                    .content(description)
                    .cancelable(true)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == loadingDialog) { onLoadingCancelled(); }
    }

    private void onLoadingCancelled() {

    }

    @Override
    public boolean isDestroyed() {
        // Below API 17 Activity.isDestroyed does not exist, so only the own flag is consulted
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return destroyed || super.isDestroyed();
        } else { return destroyed; }
    }

    public void setTitleDivider(int res){
        // All title setters dereference titleBar, which exists only after setContentView(int) ran
        // with useTitleBar returning true.
        titleBar.setDivider(res);
    }

    public void setTitleLeft(View view) {
        titleBar.setTitleLeft(view);
    }

    public void setTitleLeftIcon(int res) {
        // The icon view is inflated with no parent and then handed to the title bar, which places
        // it.
        View view = inflater.inflate(R.layout.vw_title_left_icon, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(res));
        titleBar.setTitleLeft(view);
    }

    public void setTitleLeftText(String text) {
        TextView view = (TextView) inflater.inflate(R.layout.vw_title_common_text, null);
        view.setText(text);
        titleBar.setTitleLeft(view);
    }

    public void setTitleRight(View view) {
        titleBar.setTitleRight(view);
    }

    public void setTitleRightIcon(int res) {
        View view = inflater.inflate(R.layout.vw_title_right_icon, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(res));
        titleBar.setTitleRight(view);
    }

    public void setTitleRightText(String text) {
        TextView view = (TextView) inflater.inflate(R.layout.vw_title_common_text, null);
        view.setText(text);
        titleBar.setTitleRight(view);
    }

    public void setTitleMiddleText(String text) {
        TextView view = (TextView) inflater.inflate(R.layout.vw_title_middle_text, null);
        view.setText(text);
        titleBar.setTitleMiddle(view);
    }

    public void setTitleMiddleIcon(int res) {
        View view = inflater.inflate(R.layout.vw_title_middle_icon, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(res);
        titleBar.setTitleMiddle(view);
    }

    public void setTitleMiddle(View view) {
        titleBar.setTitleMiddle(view);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of going through the default back handling.
        finish();
    }

    @Override
    public void onLeftClick() {
        // The title bar's left slot acts as a back button unless a subclass overrides this.
        finish();
    }

    @Override
    public void onMiddleClick() {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onErrorClick() {

    }

    @Override
    public void onEmptyClick() {

    }

    public void showEmptyView() {
        // stateLayout is null when useStateLayout returned false, and then these show methods do
        // nothing.
        if (stateLayout != null) {
            stateLayout.showEmptyView();
        }
    }

    public void showErrorView() {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
    }

    public void showLoadingView() {
        if (stateLayout != null) {
            stateLayout.showProgressView();
        }
    }

    public void showContentView() {
        if (stateLayout != null) {
            stateLayout.showContentView();
        }
    }


    protected boolean isActive() {
        // Guards the dialogs: true only while the activity is neither destroyed nor finishing.
        return !isDestroyed() && !isFinishing();
    }

    /**
     * 设置ILifecycleListener的listener
     *
     * @param listener
     */
    public void setLifecycleListener(ILifecycleListener listener) {
        this.lifecycleListener = listener;
    }

}
