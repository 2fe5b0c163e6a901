/*
 * Shows two channel grids filled from ChannelSelectionManager's CateChannels: a draggable grid of
 * shown channels (dynamicGrid with dynamicAdapter) and a plain grid of hidden channels (fixGrid
 * with fixAdapter). Tapping a hidden channel moves it to the shown grid and at once writes both
 * lists back to the manager. Removing a shown channel moves it to the hidden grid, and that change
 * is written by the next saveChannelOrder or hidden-grid tap. The close controls and taps on shown
 * channels post a HideChannelSelectEvent with a channel id through EventHub. reloadChannels and
 * saveChannelOrder use the views and adapters built in onCreateView, so they must not run before
 * it.
 */
package com.obneza.news.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.util.Logger;
import com.obneza.news.data.modle.CateChannels;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.event.HideChannelSelectEvent;
import com.obneza.news.manager.ChannelSelectionManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UserManager;
import com.obneza.news.ui.FeedBackActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.adapter.ChannelGridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 频道选择控件
 *
 */
public class ChannelSelectFragment extends Fragment {
    /**
     * Argument key for the channel marked as selected; read in onCreateView with a default of 0
     * when absent.
     */
    public static final String ARG_CHANNEL_ID = "cur_channel_id";
    /**
     * Argument key read in onViewCreated, reloadChannels and saveChannelOrder, each defaulting to
     * true when the key is absent.
     */
    public static final String ARG_SHOW_ANIMATION = "show_animation";
    View rootView;
    DynamicGridView dynamicGrid;
    GridView fixGrid;
    View secondLayout;
    TextView functionBtn;
    TextView titleView;
    View spareView;
    /**
     * Cleared while the slide-out animation from saveChannelOrder runs, so taps on the shown grid
     * during that time post no HideChannelSelectEvent.
     */
    private boolean clickEnabled = true;
    ChannelGridAdapter dynamicAdapter;
    ChannelGridAdapter fixAdapter;
    Context context;

    /**
     * Only stores the two values as arguments; nothing is read until the view is created.
     */
    public static ChannelSelectFragment newInstance(int channelId, boolean showAnimation) {
        Bundle args = new Bundle();

        args.putInt(ARG_CHANNEL_ID, channelId);
        args.putBoolean(ARG_SHOW_ANIMATION, showAnimation);
        ChannelSelectFragment fragment = new ChannelSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate with the margintran theme
        context = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.margintran);
        inflater = inflater.cloneInContext(context);
        rootView = inflater.inflate(R.layout.fragment_channel_select, container, false);
        rootView.findViewById(R.id.iv_slogn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing posts the id the shown-grid adapter holds as selected, which
                // setupDynamicGrid set from the channelId argument or the id passed to
                // reloadChannels.
                EventHub.post(new HideChannelSelectEvent(dynamicAdapter.getSelectedId()));
            }
        });

        dynamicGrid = (DynamicGridView) rootView.findViewById(R.id.dynamic_grid);
        fixGrid = (GridView) rootView.findViewById(R.id.fix_grid);
        secondLayout = rootView.findViewById(R.id.second_layout);
        functionBtn = (TextView) rootView.findViewById(R.id.channel_select_function_btn);
        titleView = (TextView) rootView.findViewById(R.id.channel_select_title);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHub.post(new HideChannelSelectEvent(dynamicAdapter.getSelectedId()));
            }
        });

        rootView.findViewById(R.id.channel_select_arrow_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHub.post(new HideChannelSelectEvent(dynamicAdapter.getSelectedId()));
            }
        });

        rootView.findViewById(R.id.channel_select_function_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button switches between the two modes: in edit mode it returns to the
                // normal layout, otherwise it starts dragging.
                if (isEditMode()) {
                    showSecondLayout();
                } else {
                    // Passes -1 instead of a grid position, unlike the long-press path, which
                    // passes the pressed item's position.
                    startEditMode(-1);
                }
            }
        });

        dynamicGrid.setWobbleInEditMode(false);
        // The shown grid must be set up before any hidden-grid tap, because that tap adds to
        // dynamicAdapter; both are built here before the view is returned.
        CateChannels channels = ChannelSelectionManager.getInstance().getChannels();
        int channelId = getArguments().getInt(ARG_CHANNEL_ID, 0);
        setupDynamicGrid(channels.getShow(), channelId);
        setupFixGrid(channels.getHide());
        // A clickable root consumes touches on its empty areas, so they do not reach views lying
        // beneath the panel.
        rootView.setClickable(true);

        // 反馈点击事件
        rootView.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Feedback needs a signed-in user: logged-in users get FeedBackActivity, others
                // are sent to the login screen.
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(intent);
                }else {
                    LoginActivity.start(getActivity());
                }

            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Visibility is only forced to VISIBLE when the animation flag is on; with it off the view
        // keeps its layout visibility.
        if (getArguments().getBoolean(ARG_SHOW_ANIMATION, true)) {
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in_new);
            rootView.startAnimation(slideAnimation); // Explicitly applying show animation
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean isEditMode() {
        // Safe to call before onCreateView; it reports false while the grid does not yet exist.
        return dynamicGrid == null ? false : dynamicGrid.isEditMode();
    }

    public boolean isShowing() {
        // Reflects the visibility that saveChannelOrder and reloadChannels set, which they change
        // only when the animation flag is on.
        return (rootView != null) && (rootView.getVisibility() == View.VISIBLE);
    }

    /**
     * Builds new adapters and listeners for both grids from the manager's current lists and marks
     * channelId as selected, replacing whatever the grids held.
     */
    public void reloadChannels(int channelId) {
        CateChannels channels = ChannelSelectionManager.getInstance().getChannels();
        setupDynamicGrid(channels.getShow(), channelId);
        setupFixGrid(channels.getHide());
        if (getArguments().getBoolean(ARG_SHOW_ANIMATION, true)) {
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in_new);
            rootView.startAnimation(slideAnimation); // Explicitly applying show animation
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies both adapters' items into new lists, in their on-screen order including any drag
     * reordering, and hands them to the manager before leaving edit mode and hiding the panel.
     */
    public void saveChannelOrder() {
        List<Channel> showChannels = new ArrayList<>();
        List<Channel> hideChannels = new ArrayList<>();

        // getItems is cast through a raw List so its elements can be read as Channel; any element
        // that is not a Channel would throw ClassCastException here.
        for (Channel item : (List<Channel>) (List) dynamicAdapter.getItems()) {
            showChannels.add(item);
        }
        for (Channel item : (List<Channel>) (List) fixAdapter.getItems()) {
            hideChannels.add(item);
        }

        ChannelSelectionManager
                .getInstance()
                .updateChannelSelection(showChannels, hideChannels);

        if (isEditMode()) {
            showSecondLayout();
        }

        if (getArguments().getBoolean(ARG_SHOW_ANIMATION, true)) {
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_out_new);
            rootView.startAnimation(slideAnimation);
            // The view is set to GONE immediately, so isShowing returns false as soon as this
            // runs.
            rootView.setVisibility(View.GONE);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    clickEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clickEnabled = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void showSecondLayout() {
        // Leaving edit mode fires the grid's edit-mode listener, which turns off the adapter's
        // editable state.
        if (dynamicGrid.isEditMode()) {
            dynamicGrid.stopEditMode();
        }
        secondLayout.setVisibility(View.VISIBLE);
        functionBtn.setText(R.string.sort_del);
        titleView.setText(R.string.switch_cate);
    }

    private void startEditMode(final int position) {
        // Hides the hidden-channel section while dragging and relabels the button and title for
        // the editing state.
        dynamicGrid.startEditMode(position);
        secondLayout.setVisibility(View.GONE);
        functionBtn.setText(R.string.cate_done);
        titleView.setText(R.string.cate_drag);
    }

    private void setupDynamicGrid(List<Channel> channels, int channelId) {
        dynamicAdapter = new ChannelGridAdapter(getActivity(), channels, 3);
        // 1: grid of shown channels
        dynamicAdapter.setMode(1);
        dynamicAdapter.setSelectedId(channelId);
        dynamicGrid.setAdapter(dynamicAdapter);

        dynamicGrid.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean isEditMode) {
                // Keeps the adapter's editable state in step with the grid, including when edit
                // mode is started or stopped from outside this class.
                dynamicAdapter.setEditable(isEditMode);
            }
        });

        dynamicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (clickEnabled) {
                    // Posts the tapped channel's own id rather than the selected id, so the
                    // listener receives the channel to switch to.
                    Channel channel = (Channel) dynamicAdapter.getItem(position);
                    EventHub.post(new HideChannelSelectEvent(channel.getId()));
                }
            }
        });

        dynamicGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                startEditMode(position);
                return true;
            }
        });

        dynamicAdapter.setRemoveListener(new ChannelGridAdapter.OnItemRemoveListener() {
            @Override
            public void onRemove(Object item) {
                // At least one channel always stays shown: with 2 shown, one removal leaves 1, and
                // any further removal request is ignored.
                if (dynamicAdapter.getCount() > 1) {
                    dynamicAdapter.remove(item);
                    fixAdapter.add(item);
                }
            }
        });

        dynamicGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                Logger.log("111111111111111111111111111111");
            }
        });
    }

    private void setupFixGrid(List<Channel> channels) {
        fixAdapter = new ChannelGridAdapter(getActivity(), channels, 3);
        // 2: grid of hidden channels
        fixAdapter.setMode(2);
        fixGrid.setAdapter(fixAdapter);
        fixGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the item and persists at once: with hidden [A, B] and shown [X], tapping A
                // gives shown [X, A] and hidden [B], and both lists are sent to the manager.
                Object item = fixAdapter.getItem(position);
                fixAdapter.remove(item);
                dynamicAdapter.add(item);

                List<Channel> showChannels = new ArrayList<>();
                List<Channel> hideChannels = new ArrayList<>();

                for (Channel ch : (List<Channel>) (List) dynamicAdapter.getItems()) {
                    showChannels.add(ch);
                }
                for (Channel ch : (List<Channel>) (List) fixAdapter.getItems())
                    hideChannels.add(ch);
                ChannelSelectionManager
                        .getInstance()
                        .updateChannelSelection(showChannels, hideChannels);
            }
        });
    }
}
