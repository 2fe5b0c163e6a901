/*
 * Shows MyCoupon entries in a RecyclerView with item_my_out_coupon rows, each showing merchant,
 * code and a start-to-end time. Row taps go to a listener if one is registered. setCoupons copies
 * the given entries into a list the adapter owns, and getItemCount and binding read that list.
 * Every non-null coupon is bound the same way, with no styling that depends on its state.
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

public class OutCouponAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created empty in the constructor and never replaced, only cleared and refilled, so
     * getItemCount is 0 until the first non-null setCoupons.
     */
    private List<MyCoupon> coupons;
    /**
     * While this is null, row taps are ignored.
     */
    private OnItemClickListener listener;

    public OutCouponAdapter(Context context) {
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
        View view = inflater.inflate(R.layout.item_my_out_coupon, parent, false);
        return new OutCouponHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyCoupon coupon = coupons.get(position);
        OutCouponHolder couponHolder = (OutCouponHolder) holder;
        // A null entry is skipped, so its recycled row keeps the previous coupon's text.
        if (coupon != null) {
            couponHolder.titleText.setText(coupon.getActivity_merchant());
            couponHolder.codeText.setText("劵码 " + coupon.getActivity_coupon_code());
            // The two times are joined by a dash with no spaces around it, giving "A——B" for start
            // A and end B.
            couponHolder.timeText.setText(coupon.getActivity_coupon_start_time() +
                "——" + coupon.getActivity_coupon_end_time());
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public class OutCouponHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView codeText;
        private TextView timeText;
        private TextView stateText;
        private RelativeLayout layoutTop;

        public OutCouponHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_coupn_title);
            codeText = (TextView) itemView.findViewById(R.id.tv_coupon_code);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            layoutTop = (RelativeLayout) itemView.findViewById(R.id.layout_top);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, so it follows data changes made
                    // since binding. It is passed to the listener without change.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }
}
