// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; served only from JitPack, not
// here): a small working tab indicator for a ViewPager.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
