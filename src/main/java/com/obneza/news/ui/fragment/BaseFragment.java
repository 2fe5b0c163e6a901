package com.obneza.news.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obneza.news.ui.view.StateLayout;

/**
 * Base {@link android.support.v4.app.Fragment} which provides wrappers for
 * Loading/Error/Empty/Content states, Lazy Load and Toast support
 */
public abstract class BaseFragment extends Fragment implements StateLayout.StateListener {

    protected Activity activity; // set in onAttach, cleared in onDetach
    protected View rootView;

    protected StateLayout stateView;
    private Toast toast;
    // boolean variables for Lazy Loading
    private boolean pendingLoad = false;
    private boolean viewDestroyed; // true while the Fragment's view is destroyed, see {@link Fragment#onDestroyView()}

    /**
     * Represents whether the Lazy-Load is armed when the Fragment is created
     * or when the Fragment's view is created. The load itself happens in
     * {@link #onLazyLoad()} once the Fragment is visible.
     */
    protected enum LoadMode {
        WHEN_CREATED,
        WHEN_VIEW_CREATED
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arming here, before super.onCreate, means the first onResume or visible hint runs the
        // load even before any view exists.
        if (getLoadMode() == LoadMode.WHEN_CREATED) {
            pendingLoad = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.initViews();
        this.viewDestroyed = false;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Set before super so showToast stops creating or showing toasts once the view is gone.
        viewDestroyed = true;
        rootView = null;
        stateView = null; // StateLayout loading/error/empty states view
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //noinspection AssignmentToNull
        activity = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // arm the lazy load when it should happen after the view is created
        if (getLoadMode() == LoadMode.WHEN_VIEW_CREATED) {
            // Re-armed on every view creation, so a fragment whose view is destroyed and rebuilt
            // loads again when next visible.
            pendingLoad = true;
        }
        // The created view may still belong to an earlier parent, so it is detached first;
        // otherwise adding it to the new container throws.
        rootView = createView(inflater, container, savedInstanceState);
        ViewGroup rootParent = (ViewGroup) rootView.getParent();
        if (rootParent != null) {
            rootParent.removeView(rootView);
        }

        View view = rootView;
        // When a state view is used, the content is wrapped and the wrapper becomes the fragment's
        // view, not rootView.
        if (useStateView()) {
            attachStateView(view);
            view = stateView;
        }
        return view;
    }

    /**
     * Sub-classes of the BaseFragment decide the Mode of Lazy Loading
     * - e.g. whether the loading is armed when the Fragment is
     * - created or when the Fragment's view is created
     *
     * @return the LoadMode which is preferred by the sub-class
     */
    protected LoadMode getLoadMode() {
        return LoadMode.WHEN_VIEW_CREATED;
    }

    /**
     * Called by the activity when back is pressed while this Fragment is the current page.
     *
     * @return true if the Fragment handled back, false otherwise.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Create main view of fragment.
     * e.g. <code/>LayoutInflater.from(activity).inflate(...)
     */
    public abstract View createView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState);

    /**
     * Init internal fragment views, called from {@link #onViewCreated(View, Bundle)}
     */
    public abstract void initViews();

    /**
     * Init state view if needed, return false to ignore StateLayout
     */
    protected boolean useStateView() {
        return true;
    }

    /**
     * Returning null makes attachStateView build a default empty view with this fragment as its
     * listener.
     */
    protected StateLayout.EmptyView createStateView() {
        return null;
    }

    /**
     * Send request to remote
     * Only invoke if fragment visible to user, after view initialized
     */
    protected void onLazyLoad() {
    }

    /**
     * Return true to perform reload() after visible @see onLazyLoad
     */
    protected boolean shouldReload() {
        return false;
    }

    /**
     * Run the pending load if the Fragment is visible
     */
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before onLazyLoad so the load runs once per arming, even if onResume
        // and setUserVisibleHint both fire.
        if (getUserVisibleHint() && pendingLoad) {
            pendingLoad = false;
            onLazyLoad();
        }
    }

    /**
     * Load only when visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onCreateView has set rootView leaves the load pending for
        // onResume.
        if (isVisibleToUser && rootView != null) {
            if (pendingLoad) {
                // load only when visible and pending on load
                pendingLoad = false;
                onLazyLoad();
            }
        }
    }

    /**
     * If pending on load
     */
    public boolean isPendingLoad() {
        return pendingLoad;
    }

    @Override
    public void onErrorClick() {
    }

    @Override
    public void onEmptyClick() {
    }

    /**
     * Show toast by resource Id if current Fragment is {@link #isAdded} to its parent {@link Activity}
     */
    public void showToastRes(int resId) {
        // getString needs an attached fragment; when detached the toast is silently skipped.
        if (isAdded()) {
            showToast(getString(resId));
        }
    }

    /**
     * Does nothing by default.
     */
    protected void onStateReset() {
    }

    /**
     * Show short toast with message, reusing the previous toast if there is one.
     */
    @SuppressWarnings("ConstantConditions")
    protected void showToast(String message) {
        // The one Toast is reused so repeated messages replace each other instead of queueing.
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            if (!(activity == null || viewDestroyed)) {
                toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            }
        }
        // An existing toast is still suppressed after the view is destroyed or the activity is
        // detached.
        if (toast != null && (!(activity == null || viewDestroyed))) {
            toast.show();
        }
    }


    public void showEmpty() {
        // stateView is null when useStateView returns false or after onDestroyView, so these calls
        // then do nothing.
        if (stateView != null) {
            stateView.showEmptyView();
        }
    }

    public void showError() {
        if (stateView != null) {
            stateView.showErrorView();
        }
    }

    public void showLoading() {
        if (stateView != null) {
            stateView.showProgressView();
        }
    }

    public void showContent() {
        if (stateView != null) {
            stateView.showContentView();
        }
    }

    /**
     * Initialize state layout
     */
    private void attachStateView(View view) {
        StateLayout.EmptyView builder = createStateView();
        // A subclass builder is kept as it is, so it must set its own state listener to receive
        // retry callbacks.
        if (builder == null) {
            builder = new StateLayout.EmptyView(activity);
            builder.setClickListener(this);
        }
        builder.setContentView(view);
        stateView = builder.build();
    }
}
