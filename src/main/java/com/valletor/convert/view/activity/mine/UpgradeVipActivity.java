/*
 * Shows the VIP package options in a three-column grid, with two payment checkboxes that act as a
 * single choice. onCreate sets up the window and calls initUI, which wires the views and then
 * starts initData. The options response goes to parseData, which moves onto the UI thread before
 * attaching the adapter to rvVipInfo. The commit button only names the chosen payment method in a
 * toast.
 */
package com.valletor.convert.view.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.model.adapter.VipInfoAdapter;
import com.valletor.convert.model.bean.VipInfoBean;
import com.valletor.convert.model.bean.VipTypeBean;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;
import com.valletor.convert.viewmodel.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeVipActivity extends AppCompatActivity {

    private RecyclerView rvVipInfo;
    private ImageView ivBack;
    private TextView tvCommit;
    private CheckBox checkBoxPayment1,checkBoxPayment2;

    private List<VipInfoBean> listData;
    private List<VipTypeBean> listVipData;
    private VipInfoAdapter vipInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before setContentView installs the layout, or the
        // window rejects the feature request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        setContentView(R.layout.activity_upgrade_vip);
        initUI();
    }

    /**
     * Asks the goods options endpoint for the "vip" type. An empty or missing response text is
     * dropped, which leaves the grid without an adapter.
     */
    private void initData() {
        Map<String, Object> d = new HashMap<>();
        d.put("type", "vip");
        Client.instance().request("/member/user/goods/options", d).thenAccept(res -> {
            String data = res.getResponseText();
            if (AppUtils.isNotEmpty(data)) {
                parseData(data);
            }
        });
    }

    /**
     * Runs on the UI thread because it attaches a layout manager and an adapter to rvVipInfo,
     * which is a view. The response is parsed into VipTypeBean and its type list feeds the
     * adapter. Each call builds a new adapter that replaces any earlier one.
     */
    private void parseData(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) JSON.parse(data);
                VipTypeBean vipTypeBean = jo.toJavaObject(VipTypeBean.class);
                vipInfoAdapter = new VipInfoAdapter(UpgradeVipActivity.this, vipTypeBean.getData().getTypeBeans());
                GridLayoutManager gridLayoutManager = new GridLayoutManager(UpgradeVipActivity.this, 3);
                rvVipInfo.setLayoutManager(gridLayoutManager);
                rvVipInfo.setAdapter(vipInfoAdapter);
                vipInfoAdapter.setOnItemClickListener(new VipInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    // Stores the reported position as the highlighted item and redraws every row,
                    // so the previous highlight clears.
                    @Override
                    public void getPosition(int position) {
                        vipInfoAdapter.setmPosition(position);
                        vipInfoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initUI() {
        rvVipInfo = findViewById(R.id.rv_upgrade_vip);
        checkBoxPayment1 = findViewById(R.id.payment_alipay);
        checkBoxPayment2 = findViewById(R.id.payment_weChat);
        // Together the two listeners keep at most one box checked: checking one unchecks the
        // other. Unchecking the other box fires its listener with b false, which does nothing, so
        // the listeners never call each other in a loop. If the user taps a checked box to uncheck
        // it, both boxes end up unchecked.
        checkBoxPayment1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkBoxPayment1.setChecked(true);
                    checkBoxPayment2.setChecked(false);
                }
            }
        });
        checkBoxPayment2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkBoxPayment2.setChecked(true);
                    checkBoxPayment1.setChecked(false);
                }
            }
        });
        ivBack = findViewById(R.id.img_upgrade_vip_back);
        ivBack.setOnClickListener(view->finish());
        tvCommit = findViewById(R.id.tv_upgrade_vip_commit);
        // Only reports the selection. It names Alipay when the first box is checked and WeChat
        // when the second is checked. With neither checked, it asks the user to choose a payment
        // method.
        tvCommit.setOnClickListener(view -> {
            if (checkBoxPayment1.isChecked()) {
                ToastUtils.show(this,"支付宝");
            } else if (checkBoxPayment2.isChecked()) {
                ToastUtils.show(this,"微信");
            } else {
                ToastUtils.show(this, "请选择支付方式");
            }
        });
        // Called last, after rvVipInfo has been found, because parseData uses that view.
        initData();
    }
}
