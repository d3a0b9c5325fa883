/*
 * Lists priced entries from VipTypeBean type data, with each row showing its label, its price
 * after a ￥ sign and its market price struck through. The row whose index equals mPosition gets
 * the layout_point_info background and every other row gets layout_point_info2, so exactly one row
 * reads as selected. Clicks go to the optional listener, first onItemClick and then getPosition,
 * with the row's bound index. Storing a new index through setmPosition does not redraw rows by
 * itself.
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

public class PointBeanAdapter extends RecyclerView.Adapter<PointBeanAdapter.ViewHolder> {
	private Context mContext;
	private List<VipTypeBean.DataBean.TypeBean> listData;
	/**
	 * Selected row index. It is 0 by default, so the first entry starts highlighted.
	 */
	private int mPosition;

	public PointBeanAdapter(Context context, List<VipTypeBean.DataBean.TypeBean> data) {
		this.mContext = context;
		this.listData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_point_info, parent, false));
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
		holder.tvPointCount.setText(info.getLabel());
		holder.tvPointPrice.setText("￥" + info.getPrice());
		holder.tvPointMarketPrice.setText(info.getMarket_price());
		// setPaintFlags replaces the whole flag set with strike-through alone, so this text keeps
		// no other paint flags.
		holder.tvPointMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// If no listener was set before binding, the row gets no click handler.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(v, position);
					mOnItemClickListener.getPosition(position);
				}
			});
		}

		// Both branches set a background because a recycled row would otherwise keep the look of
		// the row it showed before.
		if (position == getmPosition()) {
			holder.ll_item_point_info.setBackground(mContext.getResources().getDrawable(R.drawable.layout_point_info));
		} else {
			holder.ll_item_point_info.setBackground(mContext.getResources().getDrawable(R.drawable.layout_point_info2));
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout ll_item_point_info;
		private TextView tvPointCount;
		private TextView tvPointPrice;
		private TextView tvPointMarketPrice;

		public ViewHolder(View itemView) {
			super(itemView);
			ll_item_point_info = itemView.findViewById(R.id.ll_item_point_info);
			tvPointCount = itemView.findViewById(R.id.tv_item_point_count);
			tvPointPrice = itemView.findViewById(R.id.tv_item_point_price);
			tvPointMarketPrice = itemView.findViewById(R.id.tv_item_point_market_price);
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
