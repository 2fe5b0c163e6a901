/*
 * Shows a list of MyCoupon entries in a RecyclerView, one item_my_coupon row per coupon, and
 * passes row taps to a listener if one is registered. setCoupons copies the caller's entries into
 * the adapter's own list, and getItemCount and onBindViewHolder read that list. Binding picks the
 * row background, the state label and the time text from the coupon's stat value. The tap handler
 * is wired once per holder and reads the row's position only when the row is tapped.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.MyCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter. setCoupons changes its contents but never the reference, so later
     * changes to the caller's list do not show up here.
     */
    private List<MyCoupon> coupons;
    /**
     * Stays null until setOnItemClickListener is called, and taps before that are dropped.
     */
    private OnItemClickListener listener;

    public CouponAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.coupons = new ArrayList<>();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCoupons(List<MyCoupon> coupons) {
        // A null list is ignored; an empty one clears the coupons shown.
        if (coupons != null) {
            this.coupons.clear();
            this.coupons.addAll(coupons);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_coupon, parent, false);
        return new CouponHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, which is the size of
        // coupons.
        MyCoupon coupon = coupons.get(position);
        CouponHolder couponHolder = (CouponHolder) holder;
        if (coupon != null) {
            // Stat 0 sets the blue background, shows stateText and shows only the start time. Stat
            // 1 sets the red background, hides stateText and shows "start —— end". For any other
            // value these three views keep what the recycled holder last had.
            switch (coupon.getStat()) {
                case 0:
                    couponHolder.layoutTop.setBackgroundResource(R.drawable.blue_coupon_bg);
                    couponHolder.stateText.setVisibility(View.VISIBLE);
                    couponHolder.timeText.setText(coupon.getActivity_coupon_start_time());
                    break;
                case 1:
                    couponHolder.layoutTop.setBackgroundResource(R.drawable.red_coupon_bg);
                    couponHolder.stateText.setVisibility(View.GONE);
                    couponHolder.timeText.setText(coupon.getActivity_coupon_start_time()
                            + " —— " + coupon.getActivity_coupon_end_time());
                    break;
            }
            // Title and code are written for every non-null coupon, whatever its stat.
            couponHolder.titleText.setText(coupon.getActivity_merchant());
            couponHolder.codeText.setText("劵码 " + coupon.getActivity_coupon_code());
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public class CouponHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView codeText;
        private TextView timeText;
        private TextView stateText;
        private RelativeLayout layoutTop;

        public CouponHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_coupn_title);
            codeText = (TextView) itemView.findViewById(R.id.tv_coupon_code);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            layoutTop = (RelativeLayout) itemView.findViewById(R.id.layout_top);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, so it reflects data changes
                    // made after binding. It is passed to the listener as it is.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }
}
