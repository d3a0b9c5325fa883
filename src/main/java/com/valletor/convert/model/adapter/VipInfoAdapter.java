/*
 * Lists VIP types from VipTypeBean as rows of label, price and struck-through market price, with
 * one row marked as selected by its index in mPosition. On each bind it fills the texts, attaches
 * the optional click listener and then styles the row. The selected row gets the vip_type_selected
 * background, vip_color text and main_button_gray original prices. All other rows get
 * vip_type_normal, black text and text_color_9 original prices. setmPosition only stores the
 * index, so the styling changes when rows are bound again.
 */
package com.valletor.convert.model.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletor.convert.R;
import com.valletor.convert.model.bean.VipTypeBean;

import java.util.List;

public class VipInfoAdapter extends RecyclerView.Adapter<VipInfoAdapter.ViewHolder> {
	private Context mContext;
	private List<VipTypeBean.DataBean.TypeBean> listData;
	/**
	 * Index of the row styled as selected. It is 0 by default, so the first type starts selected.
	 */
	private int mPosition;

	public VipInfoAdapter(Context context, List<VipTypeBean.DataBean.TypeBean> data) {
		this.mContext = context;
		this.listData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vip_info, parent, false));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return listData.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		VipTypeBean.DataBean.TypeBean info = listData.get(position);
		holder.tvVipInfoType.setText(info.getLabel());
		// Unlike PointBeanAdapter, this adapter shows the price without a currency sign.
		// tvVipInfoPriceType is only recoloured here and never given text.
		holder.tvVipInfoPrice.setText(info.getPrice());
		holder.tvVipInfoOriginalPrice2.setText(info.getMarket_price());
		holder.tvVipInfoOriginalPrice2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// The listener is read at bind time, so rows bound before setOnItemClickListener stay
		// unclickable until they are bound again.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both callbacks receive, in this order, the index the row had when it was
					// bound.
					mOnItemClickListener.onItemClick(v, position);
					mOnItemClickListener.getPosition(position);
				}
			});
		}

		// Every view's colour is set in both branches because a recycled row would otherwise keep
		// the selected or normal styling of the row it last showed.
		if (position == getmPosition()) {
			holder.ll_item_vip_info.setBackground(mContext.getResources().getDrawable(R.drawable.vip_type_selected));
			holder.tvVipInfoType.setTextColor(mContext.getResources().getColor(R.color.vip_color));
			holder.tvVipInfoPriceType.setTextColor(mContext.getResources().getColor(R.color.vip_color));
			holder.tvVipInfoPrice.setTextColor(mContext.getResources().getColor(R.color.vip_color));
			holder.tvVipInfoOriginalPrice1.setTextColor(mContext.getResources().getColor(R.color.main_button_gray));
			holder.tvVipInfoOriginalPrice2.setTextColor(mContext.getResources().getColor(R.color.main_button_gray));
		} else {
			holder.ll_item_vip_info.setBackground(mContext.getResources().getDrawable(R.drawable.vip_type_normal));
			holder.tvVipInfoType.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvVipInfoPriceType.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvVipInfoPrice.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvVipInfoOriginalPrice1.setTextColor(mContext.getResources().getColor(R.color.text_color_9));
			holder.tvVipInfoOriginalPrice2.setTextColor(mContext.getResources().getColor(R.color.text_color_9));
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout ll_item_vip_info;
		private TextView tvVipInfoType;
		private TextView tvVipInfoPrice;
		private TextView tvVipInfoPriceType;
		private TextView tvVipInfoOriginalPrice1;
		private TextView tvVipInfoOriginalPrice2;

		public ViewHolder(View itemView) {
			super(itemView);
			ll_item_vip_info = itemView.findViewById(R.id.ll_item_vip_info);
			tvVipInfoType = itemView.findViewById(R.id.tv_vip_info_type);
			tvVipInfoPrice = itemView.findViewById(R.id.tv_vip_info_price);
			tvVipInfoPriceType = itemView.findViewById(R.id.tv_vip_info_price_type);
			tvVipInfoOriginalPrice1 = itemView.findViewById(R.id.tv_vip_info_original_price1);
			tvVipInfoOriginalPrice2 = itemView.findViewById(R.id.tv_vip_info_original_price2);
		}
	}


	public int getmPosition() {
		return mPosition;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);  // 点击事件

		void getPosition(int position);
	}

}
