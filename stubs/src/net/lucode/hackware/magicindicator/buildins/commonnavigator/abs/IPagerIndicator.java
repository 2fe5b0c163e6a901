// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; served only from JitPack, not
// here): a small working tab indicator for a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * The mark under the selected title; implemented by a View laid over the titles.
 */
public interface IPagerIndicator {

    /**
     * @param titleView the selected title, in the same coordinates as this indicator
     */
    void onPageSelected(int index, View titleView);
}
