/*
 * Lets the user pick a payment type from a list, then confirm or cancel. onCreate inflates
 * dialog_payment, initView wires the cancel and active-now buttons, and initData fills the
 * RecyclerView with a PaymentAdapter over the supplied list. Item taps store the tapped index in
 * mPosition and tell the adapter which row to mark. The confirm button hands that index, plus the
 * adapter's current item, to the pay callback.
 */
package com.valletor.convert.view.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletor.convert.R;
import com.valletor.convert.model.adapter.PaymentAdapter;
import com.valletor.convert.model.bean.VipTypeBean;

import java.util.List;

public class PaymentDialog extends AlertDialog {

    private RecyclerView rvPayment;
    private TextView tvCancel;
    private TextView tvActiveNow;
    private Context mContext;
    private List<VipTypeBean.DataBean.PaymentTypeBean> listData;
    private PaymentAdapter paymentAdapter;
    private onPayOnclickListener onPayOnclickListener;
    private onNoOnclickListener noOnclickListener;
    /**
     * Index of the last tapped row; it stays 0 until a row is tapped, while the adapter's own
     * position starts at -1.
     */
    private int mPosition;

    public PaymentDialog(Context context, int themeResId, List<VipTypeBean.DataBean.PaymentTypeBean> listData) {
        super(context, themeResId);
        mContext = context;
        this.listData = listData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payment);
        setCanceledOnTouchOutside(true);

        // initView must run first, because initData attaches the adapter to rvPayment, which
        // initView looks up.
        initView();
        initData();
    }


    /**
     * 初始化view
     */
    private void initView() {
        tvCancel = this.findViewById(R.id.tv_payment_cancel);
        tvCancel.setOnClickListener(v -> {
            if (noOnclickListener != null) {
                noOnclickListener.onNoClick();
            }
        });
        rvPayment = this.findViewById(R.id.rv_payment);
        tvActiveNow = this.findViewById(R.id.tv_payment_active_now);
        tvActiveNow.setOnClickListener(v -> {
            if (onPayOnclickListener != null) {
                // paymentAdapter is assigned only in initData, which runs right after initView in
                // onCreate, so it already exists by the time the button can be tapped.
                onPayOnclickListener.onPayClick(mPosition, paymentAdapter.getCurrentItem());
            }
        });
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public void setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {
        noOnclickListener = onNoOnclickListener;
    }

    public interface onPayOnclickListener {
        void onPayClick(int position, VipTypeBean.DataBean.PaymentTypeBean paymentTypeBean);
    }

    public void setOnPayOnclickListener(PaymentDialog.onPayOnclickListener onPayOnclickListener) {
        this.onPayOnclickListener = onPayOnclickListener;
    }


    /**
     * 数据相关
     */
    private void initData() {
        paymentAdapter = new PaymentAdapter(mContext, listData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvPayment.setLayoutManager(layoutManager);
        rvPayment.setAdapter(paymentAdapter);
        // -1 is set before any tap, so the adapter starts with no valid index chosen.
        paymentAdapter.setmPosition(-1);
        paymentAdapter.setOnItemClickListener(new PaymentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mPosition = position;
            }

            @Override
            public void getPosition(int position) {
                // notifyDataSetChanged rebinds every row, so the previously marked row is redrawn
                // along with the newly marked one.
                paymentAdapter.setmPosition(position);
                paymentAdapter.notifyDataSetChanged();
            }
        });
    }

}
