// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; served only from JitPack, not
// here): a small working tab indicator for a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title; implemented by a View.
 */
public interface IPagerTitleView {

    /**
     * Titles get no onEnter or onLeave here, unlike MagicIndicator's.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
