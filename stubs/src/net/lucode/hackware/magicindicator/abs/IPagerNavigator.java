// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; served only from JitPack, not
// here): a small working tab indicator for a ViewPager.
package net.lucode.hackware.magicindicator.abs;

/**
 * The view a MagicIndicator shows; told which page the pager is on.
 */
public interface IPagerNavigator {

    void onPageSelected(int position);
}
