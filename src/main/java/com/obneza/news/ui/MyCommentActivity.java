/*
 * Shows two comment lists, the user's own comments and the replies to them, as tabs over a pager.
 * A title-bar button toggles a delete mode in the list currently shown. Each page keeps its own
 * editing flag, and the page-change listener sets the right title text from the flag of the newly
 * shown page, so switching pages never changes a page's mode. styleTabStrip uses reflection on
 * TabLayout's private tab strip to space the two tabs evenly.
 */
package com.obneza.news.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obneza.news.R;
import com.obneza.news.ui.adapter.MainFragment2Adapter;
import com.obneza.news.ui.fragment.MyCommentFragment;
import com.obneza.news.ui.fragment.MyReplyCommentFragment;
import com.obneza.news.ui.widget.HackyViewPager;
import com.obneza.news.util.DensityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BaseActivity {


    HackyViewPager viewPager;
    TabLayout tabLayout;
    private MainFragment2Adapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Per-page editing state. Each flag is flipped only in onRightClick, together with a call to
     * that page's toggleDeleteMode, so it mirrors whether the page has been toggled an odd number
     * of times.
     */
    private boolean firstTabEditing = false;
    private boolean secondTabEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_comment);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        setupTabs();
    }

    private void setupTabs() {
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("我的评论");
        setTitleRightText("编辑");
        setTitleDivider(R.color.divider_color);
        final String[] titles = new String[]{"我的评论", "回复我的"};
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments.add(new MyCommentFragment());
        fragments.add(new MyReplyCommentFragment());
        adapter = new MainFragment2Adapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's titles, so styleTabStrip must run
        // after it or it would find no tab views.
        tabLayout.setupWithViewPager(viewPager);
        styleTabStrip(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    if (firstTabEditing) {
                        setTitleRightText("完成");
                    } else {
                        setTitleRightText("编辑");
                    }
                } else if (pos == 1) {
                    if (secondTabEditing) {
                        setTitleRightText("完成");
                    } else {
                        setTitleRightText("编辑");
                    }
                }
            }
        });
    }

    /**
     * Gives each tab view zero padding, an equal weighted share of the strip width, and 50 dp side
     * margins. getDeclaredField searches only the exact runtime class, so the lookup works only
     * when tabLayout is a plain TabLayout whose class declares a field named mTabStrip. If the
     * field is missing, the exception is only printed and the tabs keep their default layout.
     */
    public void styleTabStrip(TabLayout tabLayout) {
        try {

            Field field = tabLayout.getClass().getDeclaredField("mTabStrip");

            field.setAccessible(true);

            LinearLayout linearLayout = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View tabView = linearLayout.getChildAt(i);
                //取消原有paddingLeft、paddingRight。这里一定要注意，如果你对TabLayout设置了padding，这里记得要加上。
                tabView.setPadding(0, 0, 0, 0);
                //按权重平分宽度
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                //设置左右间距
                params.setMargins(DensityUtil.dpToPx(50), 0, DensityUtil.dpToPx(50), 0);
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRightClick() {
        // Only pages 0 and 1 exist, and each cast must match the fragment order given to the
        // adapter in setupTabs. The title text always shows the label for the state being entered.
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            // instantiateItem returns the fragment the pager shows, also the one restored after a
            // rotation; getItem would give the new, unattached instance in the list.
            MyCommentFragment fragment = (MyCommentFragment) adapter.instantiateItem(viewPager, position);
            if (firstTabEditing) {
                setTitleRightText("编辑");
                fragment.toggleDeleteMode();
                firstTabEditing = false;
            } else {
                setTitleRightText("完成");
                fragment.toggleDeleteMode();
                firstTabEditing = true;
            }
        } else if (position == 1) {
            MyReplyCommentFragment fragment = (MyReplyCommentFragment) adapter.instantiateItem(viewPager, position);
            if (secondTabEditing) {
                setTitleRightText("编辑");
                fragment.toggleDeleteMode();
                secondTabEditing = false;
            } else {
                setTitleRightText("完成");
                fragment.toggleDeleteMode();
                secondTabEditing = true;
            }
        }
    }
}
