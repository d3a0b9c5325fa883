/*
 * Shows a list of strings as selectable rows in a RecyclerView, with one text view per row
 * inflated from item_convert. onBindViewHolder fills each row and attaches the optional click
 * listener, which receives onItemClick and then getPosition with the row's bound index. It also
 * gives the row whose index equals mPosition the selected background and every other row the
 * normal one. The selection lives only in mPosition, and setmPosition stores a new index without
 * redrawing, so rows change their look only when they are bound again.
 */
package com.valletor.convert.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletor.convert.R;

import java.util.List;

public class ConvertsAdapter extends RecyclerView.Adapter<ConvertsAdapter.ViewHolder> {
	private Context mContext;
	private List<String> listData;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until another
	 * index is set.
	 */
	private int mPosition;

	public ConvertsAdapter(Context context, List<String> data) {
		this.mContext = context;
		this.listData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_convert, parent, false));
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
		String url = listData.get(position);
		holder.tvName.setText(url);

		// The listener is read at bind time, so a listener set after a row is bound reaches that
		// row only when the row is bound again.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(v, position);
					mOnItemClickListener.getPosition(position);
				}
			});
		}

		if (position == getmPosition()) {
			holder.tvName.setBackground(mContext.getResources().getDrawable(R.drawable.shape_text_week_selected));
		} else {
			holder.tvName.setBackground(mContext.getResources().getDrawable(R.drawable.shape_text_week_normal));
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tvName;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_item_convert_name);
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
