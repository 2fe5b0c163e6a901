/*
 * Shows a two-step guide dialog that spans the full screen width: a search hint panel first, then
 * a more-channels panel. Both panels are pushed below the status bar when the dialog is built. The
 * first panel's button swaps in the second panel. The second panel's button closes the dialog and
 * stores false under the show_guide preference key.
 */
package com.obneza.news.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.util.PrefUtil;
import com.obneza.news.util.ScreenUtil;

public class GuideNewsDialog extends DialogFragment {


    @Override
    public void onStart() {
        super.onStart();
        // The width is set in onStart because the dialog's window exists by then. It becomes the
        // display's full pixel width (for example 1080 on a 1080-wide screen), while the height
        // keeps whatever the window attributes already hold.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideDialog);
        View view = View.inflate(getActivity(), R.layout.guide_news_layout, null);
        dialog.setContentView(view);
        // The status bar height is read once and reused as the top margin for both panels, so each
        // panel starts that many pixels lower (for example 48 px).
        final int statusHeight = ScreenUtil.getStatusBarHeight(getActivity());
        final View searchLayout = view.findViewById(R.id.search_layout);
        final View moreChannelLayout = view.findViewById(R.id.more_channel_layout);
        // shift both guide panels down by the status bar height
        ViewGroup.LayoutParams searchParams = searchLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams searchMargins;
        // When the view's params already support margins, setMargins edits that same object in
        // place. The setLayoutParams call that follows then reapplies it so the new margin is laid
        // out.
        if (searchParams instanceof ViewGroup.MarginLayoutParams) {
            searchMargins = ((ViewGroup.MarginLayoutParams) searchParams);
        } else {
            searchMargins = new ViewGroup.MarginLayoutParams(searchParams);
        }
        searchMargins.setMargins(0, statusHeight, 0, 0);
        searchLayout.setLayoutParams(searchParams);

        ViewGroup.LayoutParams channelParams = moreChannelLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams channelMargins;
        if (searchParams instanceof ViewGroup.MarginLayoutParams) {
            channelMargins = ((ViewGroup.MarginLayoutParams) channelParams);
        } else {
            channelMargins = new ViewGroup.MarginLayoutParams(channelParams);
        }
        channelMargins.setMargins(0, statusHeight, 0, 0);
        moreChannelLayout.setLayoutParams(channelParams);

        // This is step one of the guide: the search panel is removed from layout with GONE and the
        // channel panel becomes visible.
        TextView knowTV = (TextView) view.findViewById(R.id.guide_search_know);
        knowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                moreChannelLayout.setVisibility(View.VISIBLE);
            }
        });
        TextView channelTV = (TextView) view.findViewById(R.id.guide_channel_know);
        channelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the last step: the dialog closes and the guide is recorded as seen under
                // the show_guide key.
                dismiss();
                PrefUtil.put(getActivity(), "show_guide", false);
            }
        });
        return dialog;
    }
}
