/*
 * Runs the app's main screen, where a bottom TabLayout of four custom tab views drives a ViewPager
 * of four fragments that are all kept alive. Tab selection, custom tab-view clicks and selectTab
 * each move the pager without animation and stop any playing video. onCreate must run initTabs,
 * which ends in initFragments, before onResume or any tab click, because those reach fragments
 * through the adapter. onResume hands a deep link built by start to the application once, and
 * then, like each tab selection, may show the coupon reminder driven by the shared
 * MyApplication.getCoupons flag. A back press goes first to the video player and then to the
 * current fragment, and exit needs a second press within two seconds.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.handler.TaskRunner;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.event.HideChannelSelectEvent;
import com.obneza.news.event.ShowChannelSelectEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UpdateManager;
import com.obneza.news.ui.adapter.MainFragmentAdapter;
import com.obneza.news.ui.fragment.BaseFragment;
import com.obneza.news.ui.fragment.NewsMainFragment;
import com.obneza.news.ui.fragment.PersonalFragment;
import com.obneza.news.ui.fragment.VideoMainFragment;
import com.obneza.news.ui.fragment.VrMainFragment;
import com.obneza.news.ui.widget.CouponRemindDialog;
import com.obneza.news.util.DensityUtil;
import com.obneza.news.util.Logger;
import com.obneza.news.util.StatusBarUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four bottom tabs (news, video, vr, personal); tab position i and fragments.get(i) must
 * stay in the same order, since tags, casts in onClick and adapter.instantiateItem all assume it.
 */
public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    View statusBarView;
    TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private int[] tabTitles;
    private int[] tabIcons;
    private MainFragmentAdapter adapter;
    /**
     * Guards the update check in onCreate. As an instance field it starts false for every new
     * activity instance, so a recreated activity checks again.
     */
    private boolean initialized;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later. A back press while
     * it is true exits the app.
     */
    private boolean exitPending = false;
    /**
     * Position last reported by onTabSelected. showCouponDialog acts only while it is 0.
     */
    private int currentTab;
    /**
     * True after a custom tab view has been clicked. The next click on the same selected tab finds
     * it true and refreshes that page. onTabSelected and selectTab clear it.
     */
    private boolean tabReselectArmed = false;

    /**
     * Extra keys written by start and read by handleSchemaIntent. The type extra also marks
     * whether a deep link is present at all, because a missing type is read as -1 and ignored.
     */
    public static final String keySchemaCid = "key_schema_cid";
    public static final String keySchemaType = "key_schema_type";
    public static final String keySchemaUrl = "key_schema_url";
    public static final String keySchemaTitle = "key_schema_title";
    /**
     * Makes onResume pass the launch intent to handleSchemaIntent only on the first resume of this
     * instance.
     */
    private boolean schemaHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From API 23 on, dark status bar icons are requested over the light layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Below API 23 the light status bar flag is unavailable, so the bar gets a solid
            // colour instead.
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        // These views must be found before initTabs, which fills tabLayout and sets the adapter on
        // viewPager.
        viewPager = (ViewPager) findViewById(R.id.no_scroll_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_bottom);
        statusBarView = findViewById(R.id.view_status_bar);
        initTabs();
        if (!initialized) {
            UpdateManager.INSTANCE.checkUpdate();
            initialized = true;
        }
        // Paired with unregister in onDestroy, so the onEvent methods can receive events for as
        // long as the activity exists.
        EventHub.register(this);
    }


    /**
     * Starts MainActivity carrying deep-link extras. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context, such as the application, start it. The extras are read back on the first onResume.
     */
    public static void start(Context context, long cid, int type, String url, String title) {
        Bundle bundle=new Bundle();
        bundle.putLong(keySchemaCid,cid);
        bundle.putString(keySchemaUrl,url);
        bundle.putString(keySchemaTitle,title);
        bundle.putInt(keySchemaType,type);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Passes a deep link from the launch extras to MyApplication.toOurApp. An intent with no
     * extras or no type is ignored. A missing cid arrives as -1, and a missing url or title
     * arrives as null.
     */
    private void handleSchemaIntent() {
        Intent intent = getIntent();
        if(intent!=null&&intent.getExtras()!=null){
            Bundle bundle=intent.getExtras();
            int type=bundle.getInt(keySchemaType,-1);
            if(type==-1){
                return;
            }
            long cid = bundle.getLong(keySchemaCid, -1L);
            String url = bundle.getString(keySchemaUrl);
            String title = bundle.getString(keySchemaTitle);
            MyApplication.toOurApp(this,type,title,url,cid);
            Logger.log("",type+","+cid+","+url+","+title);
        }

    }

    @Override
    protected boolean useStateLayout() {
        return false;
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    /**
     * Builds one custom tab view per entry of tabTitles, which must match tabIcons and the
     * fragment order in initFragments index by index. The listener is attached only after the
     * loop, so selecting tab 0 here never reaches onTabSelected, and no coupon check or video
     * release runs at creation.
     */
    private void initTabs() {
        tabTitles = new int[]{R.string.index_empty, R.string.video, R.string.vr, R.string.personal};

        tabIcons = new int[]{R.drawable.selector_main_index_bg,
                R.drawable.selector_main_tv_bg, R.drawable.selector_main_vr_bg, R.drawable.selector_my_bg};
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            //在此可以配置自己的tab样式，比如按钮，图标也可以。
            View view = LayoutInflater.from(this).inflate(R.layout.tab_item_index, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            if (i == 0) {
                textView.setVisibility(View.GONE);
            }
            // Tabs 0 to 2 get a click listener plus a tag that onClick maps back to a position,
            // and onClick then selects the matching tab itself. Tab 3 has neither, so it relies on
            // TabLayout's own selection.
            if (i == 2) {
                textView.setPadding(0, DensityUtil.dpToPx(7), 0, 0);
                view.setOnClickListener(this);
                view.setTag("tab_three");
            } else if (i == 0) {
                textView.setPadding(0, DensityUtil.dpToPx(5), 0, 0);
                view.setOnClickListener(this);
                view.setTag("tab_one");
            } else if (i == 1) {
                textView.setPadding(0, DensityUtil.dpToPx(6), 0, 0);
                view.setOnClickListener(this);
                view.setTag("tab_two");
            } else {
                textView.setPadding(0, DensityUtil.dpToPx(5), 0, 0);
            }
            textView.setText(tabTitles[i]);
            imageView.setImageResource(tabIcons[i]);
            tab.setCustomView(view);
            if (i == 0) {
                tab.select();
            }
            tabLayout.addTab(tab);
        }
        tabLayout.setOnTabSelectedListener(this);
        initFragments();
    }

    /**
     * List order is the tab order: index 0 must be NewsMainFragment, 1 VideoMainFragment and 2
     * VrMainFragment, because onClick and reloadNewsChannels cast instantiateItem results to those
     * types.
     */
    private void initFragments() {


        fragments.add(new NewsMainFragment());
        fragments.add(new VideoMainFragment());
        fragments.add(new VrMainFragment());
        fragments.add(new PersonalFragment());
        adapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps all pages alive. onClick, onBackPressed and reloadNewsChannels reach
        // them through instantiateItem, which also finds the ones restored after a rotation.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself (backPress returns true), nothing else
        // happens.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        Fragment currentFragment = (Fragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        // A current fragment that handles back itself blocks back entirely, so neither the exit
        // toast nor exit runs on that page.
        if (currentFragment instanceof BaseFragment
                && ((BaseFragment) currentFragment).onBackPressed()) {
            return;
        }

        // Second press inside the window closes this screen and asks the application to exit.
        if (exitPending) {
            exitPending = true;
            finish();
            MyApplication.gContext.exit();
        } else {
            // First press shows the hint and opens a 2000 ms window. Presses at 0 ms and 1500 ms
            // exit, while presses at 0 ms and 2500 ms just show the hint twice.
            showToast(R.string.exit_app);
            exitPending = true;
            new TaskRunner().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }

    }

    public void onEvent(ShowChannelSelectEvent event) {
        AnimationUtils.loadAnimation(this, R.anim.fade_in);
    }

    public void onEvent(HideChannelSelectEvent event) {
        AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        tabReselectArmed = false;
        viewPager.setCurrentItem(currentTab, false);
        JCVideoPlayer.releaseAllVideos();
        showCouponDialog();

    }

    /**
     * Only tab 0 reacts, and the action depends on the shared flag: 1 shows the reminder dialog, 2
     * shows a toast and resets the flag at once, and any other value does nothing. For value 1 the
     * flag is reset only when the dialog is acted on or dismissed.
     */
    private void showCouponDialog() {
        if (currentTab == 0) {
            if (MyApplication.getCoupons == 0) {
                return;
            }
        } else {
            return;
        }
        if (MyApplication.getCoupons == 1) {
            final CouponRemindDialog dialog = new CouponRemindDialog(this);
            dialog.setOnCouponActionListener(new CouponRemindDialog.OnCouponActionListener() {
                @Override
                public void onAction(int pos) {
                    // Any action clears the flag. Position 2 closes the dialog and opens
                    // MyCouponActivity, position 1 just closes it, and other positions leave it
                    // open.
                    MyApplication.getCoupons = 0;
                    if (pos == 2) {
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, MyCouponActivity.class));
                    }
                    if (pos == 1) {
                        dialog.dismiss();
                    }
                }
            });
            // Every dismissal path, including back, also clears the flag, so a later onResume does
            // not show the dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MyApplication.getCoupons = 0;
                }
            });
            dialog.show();
        }
        if (MyApplication.getCoupons == 2) {
            MyApplication.getCoupons = 0;
            showToast("抱歉您来晚了~优惠券发完了");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Handles clicks on the custom views of tabs 0 to 2. Clicks pass the id check only when the
     * view's id is R.id.tab_total, and the tag then picks the page. Worked example: clicking
     * tab_two while on tab 0 selects tab 1, whose onTabSelected disarms the flag, so nothing is
     * refreshed and the flag is then armed. A second click reselects the same tab, which goes to
     * the empty onTabReselected, so the flag stays armed and refreshCurrentChannel runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_total:
                String tag = (String) v.getTag();
                switch (tag) {
                    case "tab_one":
                        viewPager.setCurrentItem(0, false);
                        tabLayout.getTabAt(0).select();
                        if (tabReselectArmed) {
                            NewsMainFragment fragment = (NewsMainFragment) adapter.instantiateItem(viewPager, 0);
                            // A null fragment skips the refresh but, by breaking early, leaves
                            // tabReselectArmed unchanged.
                            if (fragment == null) {
                                break;
                            }
                            fragment.refreshCurrentChannel();
                        }
                        tabReselectArmed = true;
                        break;
                    case "tab_two":
                        viewPager.setCurrentItem(1, false);
                        tabLayout.getTabAt(1).select();
                        if (tabReselectArmed) {
                            VideoMainFragment fragment = (VideoMainFragment) adapter.instantiateItem(viewPager, 1);
                            if (fragment == null) {
                                break;
                            }
                            fragment.refreshCurrentChannel();
                        }
                        tabReselectArmed = true;
                        break;
                    case "tab_three":
                        viewPager.setCurrentItem(2, false);
                        tabLayout.getTabAt(2).select();
                        if (tabReselectArmed) {
                            VrMainFragment fragment = (VrMainFragment) adapter.instantiateItem(viewPager, 2);
                            if (fragment == null) {
                                break;
                            }
                            fragment.refreshCurrentChannel();
                        }
                        tabReselectArmed = true;
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!schemaHandled){
            schemaHandled = true;
            handleSchemaIntent();
        }
        // Runs on every resume, so returning to tab 0 from another screen can show a pending
        // coupon reminder.
        showCouponDialog();
    }

    /**
     * Asks the news page to fetch its channels again. instantiateItem returns the attached page-0
     * fragment, including one restored after recreation.
     */
    public void reloadNewsChannels() {
        NewsMainFragment fragment=(NewsMainFragment)adapter.instantiateItem(viewPager, 0);
        if(fragment==null){
            return;
        }
        fragment.fetchChannels(true);
    }

    /**
     * Lets observers see every touch before the view hierarchy does. The return value is ignored,
     * so a listener can neither consume nor block a touch.
     */
    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    private ArrayList<TouchListener> touchListeners = new ArrayList<>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners run in the order they were added, and the event is then dispatched normally
        // regardless of what they return.
        for (TouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The list keeps strong references and accepts duplicates. A duplicate is called once per
     * entry, and removeTouchListener drops only one entry per call.
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any video once the activity is no longer visible.
        JCVideoPlayer.releaseAllVideos();

    }

    /**
     * 选择显示某个下标模块
     */
    public void selectTab(int index) {
        // Moves only the pager. The bottom tab highlight is not changed, and neither onTabSelected
        // nor the coupon check runs.
        tabReselectArmed = false;
        viewPager.setCurrentItem(index, false);
        JCVideoPlayer.releaseAllVideos();
    }
}
