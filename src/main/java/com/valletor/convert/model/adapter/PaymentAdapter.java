/*
 * Lists payment types as rows with an icon, a label and a checkbox, and tracks one chosen row by
 * its index in mPosition. Each bind loads the label and icon, attaches the click listener if one
 * is set, and checks the box only on the row whose index equals mPosition. getCurrentItem maps
 * that index back to its payment type. setmPosition only stores the index, so checkboxes update
 * when rows are bound again.
 */
package com.valletor.convert.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletor.convert.R;
import com.valletor.convert.model.bean.VipTypeBean;
import com.valletor.convert.viewmodel.utils.ImageUtil;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
	private Context mContext;
	private List<VipTypeBean.DataBean.PaymentTypeBean> listData;
	/**
	 * Starts at 0, so the first payment type is checked, and returned by getCurrentItem, before
	 * any choice is made.
	 */
	private int mPosition = 0;

	public PaymentAdapter(Context context, List<VipTypeBean.DataBean.PaymentTypeBean> data) {
		this.mContext = context;
		this.listData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_payment, parent, false));
	}

	/**
	 * Null while no row is chosen (mPosition -1). Throws IndexOutOfBoundsException when mPosition
	 * is past the list's end, for example index 0 of an empty list.
	 */
	public VipTypeBean.DataBean.PaymentTypeBean getCurrentItem() {
		return mPosition < 0 ? null : listData.get(mPosition);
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
		VipTypeBean.DataBean.PaymentTypeBean paymentTypeBean = listData.get(position);
		holder.tvPaymentName.setText(paymentTypeBean.getLabel());
		ImageUtil.thumb(holder.ivPaymentIcon, paymentTypeBean.getIcon());

		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the index the row had when it was bound, first to onItemClick and
					// then to getPosition.
					int pos = position;
					mOnItemClickListener.onItemClick(v, pos);
					mOnItemClickListener.getPosition(pos);
				}
			});
		}

		// Both branches set the checkbox because a recycled row keeps the checked state of the row
		// it showed before. With mPosition at -1, no row is checked.
		if (position == getmPosition()) {
			holder.cbPayment.setChecked(true);
		} else {
			holder.cbPayment.setChecked(false);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivPaymentIcon;
		private TextView tvPaymentName;
		private CheckBox cbPayment;

		public ViewHolder(View itemView) {
			super(itemView);
			ivPaymentIcon = (ImageView) itemView.findViewById(R.id.iv_payment_icon);
			tvPaymentName = (TextView) itemView.findViewById(R.id.tv_payment_name);
			cbPayment = (CheckBox) itemView.findViewById(R.id.cb_payment);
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
		void onItemClick(android.view.View view, int position);  // 点击事件

		void getPosition(int position);
	}

}
