/*
 * Runs the membership purchase screen, which has two tabs: VIP plans and conversion-card point
 * packages. Each tab switch calls initData, which records the tab in TYPE, refreshes the header
 * from the user endpoint and reloads the package list through parseData. Tapping a package stores
 * its id. The buy buttons call toPay, which opens a PaymentDialog over paymentList and creates an
 * order. Alipay is paid on a worker thread and WeChat through WXPayEntryActivity and
 * onActivityResult. Either path completes payCompleteableFuture, whose handler shows the outcome
 * and closes the screen on success.
 */
package com.valletor.convert.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valletor.convert.R;
import com.valletor.convert.model.adapter.PointBeanAdapter;
import com.valletor.convert.model.adapter.VipInfoAdapter;
import com.valletor.convert.model.bean.UserInfoBean;
import com.valletor.convert.model.bean.VipTypeBean;
import com.valletor.convert.view.view.PaymentDialog;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;
import com.valletor.convert.viewmodel.utils.LogUtils;
import com.valletor.convert.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

public class VipCenterActivity extends AppCompatActivity implements IWXAPIEventHandler{

    private RecyclerView rvVipType,rvVipPoint;
    private TextView tvVipCenterName,tvVipCenterType,tvVipCenterDesc,tvVip,tvConvert,tvActiveNow,tvBuyNow;
    private ImageView ivVipCenterDesc,ivVipRecord,ivVipCenterBack;
    private LinearLayout llVipCenterConvert,llVipCenter,llVipCenterVip;

    private VipInfoAdapter vipInfoAdapter;
    private PointBeanAdapter pointBeanAdapter;
    /**
     * Holds the current tab, TYPE_VIP or TYPE_POINT, once onCreate has chosen one. The empty start
     * value is replaced before onResume reads it.
     */
    private String TYPE =  "";
    /**
     * Holds the payment methods from the latest options response. It stays null until a response
     * arrives, and toPay does nothing while it is null.
     */
    private List<VipTypeBean.DataBean.PaymentTypeBean> paymentList;

    /**
     * Holds the id of the tapped package. 0 means no package is chosen, and both buy buttons
     * reject that with a toast. parseData resets it along with the highlight.
     */
    private int id = 0;

    public static final String TYPE_VIP = "vip";
    public static final String TYPE_POINT = "point";

    /**
     * Created anew for each order. It is completed either by the Alipay worker thread or, for
     * WeChat, by onActivityResult, and the handle stage attached in toPay reacts to it.
     */
    private CompletableFuture<JSONObject> payCompleteableFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        setContentView(R.layout.activity_vip_center);
        initView();
        // A missing "type" extra defaults to the VIP tab. Any value other than "vip" opens the
        // point tab.
        String type = getIntent().getStringExtra("type");
        type = type == null ? "vip" : type;
        if (type.equals("vip")) {
            selectVip();
        } else {
            selectPoint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData(TYPE);
    }

    private void initView(){
        rvVipType = findViewById(R.id.rv_vip_center);
        tvVipCenterName = findViewById(R.id.tv_vip_center_name);
        tvVipCenterType = findViewById(R.id.tv_vip_center_type);
        ivVipCenterDesc = findViewById(R.id.iv_vip_center_desc);
        tvVipCenterDesc = findViewById(R.id.tv_vip_center_desc);
        ivVipCenterBack = findViewById(R.id.iv_vip_center_back);
        View tvVipRecord = findViewById(R.id.vip_record);
        tvVipRecord.setOnClickListener(view -> {
            // 支付记录
        });
        ivVipCenterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvActiveNow = findViewById(R.id.tv_vip_center_active_now);
        // Both buy buttons use the same check and pass the current tab and id to toPay; only the
        // toast text differs.
        tvActiveNow.setOnClickListener(view -> {
            if (id == 0) {
                Client.instance().toast("您还未选择会员类型");
            } else {
                toPay(TYPE, this.id);
            }
        });
        tvBuyNow = findViewById(R.id.tv_vip_center_buy_point);
        tvBuyNow.setOnClickListener(view -> {
            if (id == 0) {
                Client.instance().toast("您还未选择套餐类型");
            } else {
                toPay(TYPE, this.id);
            }
        });
        tvVip = findViewById(R.id.tv_vip_center_vip);
        llVipCenter = findViewById(R.id.ll_vip_center);
        llVipCenterConvert = findViewById(R.id.ll_vip_center_point);
        rvVipPoint = findViewById(R.id.rv_vip_center_point);
        llVipCenterVip = findViewById(R.id.ll_vip_center_vip);
        tvVip.setOnClickListener(view -> selectVip());
        tvConvert = findViewById(R.id.tv_vip_center_conversion_point);
        tvConvert.setOnClickListener(view -> selectPoint());
    }

    /**
     * Shows the VIP plan section, highlights the VIP tab, swaps the header background and reloads
     * data for TYPE_VIP. selectPoint does the same for the point section.
     */
    private void selectVip() {
        llVipCenterConvert.setVisibility(View.GONE);
        llVipCenterVip.setVisibility(View.VISIBLE);
        tvVip.setBackground(getDrawable(R.drawable.tv_vip_center_vip));
        tvVip.setTextColor(getResources().getColor(R.color.vip_color));
        tvConvert.setBackground(null);
        tvConvert.setTextColor(getResources().getColor(R.color.text_color_3));
        llVipCenter.setBackground(getResources().getDrawable(R.mipmap.vip_center_bg));
        initData(TYPE_VIP);
    }
    private void selectPoint() {
        tvVip.setBackground(null);
        llVipCenterConvert.setVisibility(View.VISIBLE);
        llVipCenterVip.setVisibility(View.GONE);
        tvVip.setTextColor(getResources().getColor(R.color.text_color_3));
        tvConvert.setBackground(getDrawable(R.drawable.tv_vip_center_convert_point));
        tvConvert.setTextColor(getResources().getColor(R.color.app_color));
        llVipCenter.setBackground(getResources().getDrawable(R.mipmap.vip_center_bg_2));
        initData(TYPE_POINT);
    }

    private void initData(String type) {
        // TYPE is recorded before either request starts, so both callbacks read the new tab. The
        // user request and the options request run independently, and their results may arrive in
        // either order.
        TYPE = type;
        Client.instance().request("/member/user/who").thenAccept(res -> {
            UserInfoBean userInfoBean = JSON.parseObject(JSON.toJSONString(res.getData()), UserInfoBean.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without an identity, the header falls back to the not-VIP text and the name
                    // is left unchanged. With one, the VIP tab shows the expiry date or the
                    // not-VIP line, and the point tab shows the remaining conversion cards. TYPE
                    // is read when this runnable runs, not when the request was sent.
                    if (userInfoBean.getData().getIdentity() != null) {
                        tvVipCenterName.setText(userInfoBean.getData().getIdentity().getMobile());
                        if (TYPE.equals(TYPE_VIP)) {
                            if (userInfoBean.getData().getIdentity().isIs_vip()) {
                                tvVipCenterType.setText("vip有效期至:" + userInfoBean.getData().getIdentity().getDate());
                            } else {
                                tvVipCenterType.setText("你目前还不是尊贵的vip会员");
                            }
                        } else {
                            tvVipCenterType.setText("剩余转换卡:" + userInfoBean.getData().getIdentity().getPoint());
                        }
                    } else {
                        tvVipCenterType.setText("你目前还不是尊贵的vip会员");
                    }
                }
            });
        });
        // 渲染数据
        Map<String, Object> d = new HashMap<>();
        d.put("type", type);
        Client.instance().request("/member/user/goods/options", d).thenAccept(result -> {
            String data = result.getResponseText();
            if (AppUtils.isNotEmpty(data)) {
                // Passes TYPE as it stands when the response arrives, not the type argument this
                // call received.
                parseData(TYPE, data);
            }
        });
    }

    /**
     * Runs on the UI thread because it rebuilds adapters and loads images. paymentList and the
     * description text are taken from every response, whichever tab it belongs to.
     */
    private void parseData(String type, String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = (JSONObject) JSON.parse(data);
                VipTypeBean vipTypeBean = jo.toJavaObject(VipTypeBean.class);
                paymentList = vipTypeBean.getData().getPaymentTypeBeans();
                tvVipCenterDesc.setText(vipTypeBean.getData().getDesc().getText());
                // The VIP branch builds a three-column grid with a rounded description image.
                // Every other case builds a single-column point list.
                if (type == TYPE_VIP) {
                    // RoundedCorners takes its radius in pixels, so the corners are 30 px at any
                    // screen density.
                    Glide.with(ivVipCenterDesc).load(vipTypeBean.getData().getDesc().getImage()).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(ivVipCenterDesc);
                    vipInfoAdapter = new VipInfoAdapter(VipCenterActivity.this, vipTypeBean.getData().getTypeBeans());
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(VipCenterActivity.this, 3);
                    rvVipType.setLayoutManager(gridLayoutManager);
                    rvVipType.setAdapter(vipInfoAdapter);
                    // The selection starts at -1, a value no row index can equal, until
                    // getPosition sets a real one.
                    vipInfoAdapter.setmPosition(-1);
                    id = 0;
                    vipInfoAdapter.setOnItemClickListener(new VipInfoAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The adapter was built from this same typeBeans list, so the position
                            // maps directly to an element. For example, a tap on the second cell
                            // stores the id of element 1.
                            id = vipTypeBean.getData().getTypeBeans().get(position).getId();
                        }

                        @Override
                        public void getPosition(int position) {
                            // Stores the new highlight and redraws all rows, so the previous
                            // choice loses its highlight.
                            vipInfoAdapter.setmPosition(position);
                            vipInfoAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    pointBeanAdapter = new PointBeanAdapter(VipCenterActivity.this, vipTypeBean.getData().getTypeBeans());
                    LinearLayoutManager gridLayoutManager = new LinearLayoutManager(VipCenterActivity.this);
                    rvVipPoint.setLayoutManager(gridLayoutManager);
                    rvVipPoint.setAdapter(pointBeanAdapter);
                    pointBeanAdapter.setmPosition(-1);
                    id = 0;
                    pointBeanAdapter.setOnItemClickListener(new PointBeanAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            id = vipTypeBean.getData().getTypeBeans().get(position).getId();
                        }

                        @Override
                        public void getPosition(int position) {
                            pointBeanAdapter.setmPosition(position);
                            pointBeanAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the payment dialog only once paymentList has loaded; before that, the tap is silently
     * ignored. The id parameter shadows the field, and it is the value the order request sends.
     */
    private void toPay(String type, Integer id) {
        // 支付
        if (paymentList != null) {
            final PaymentDialog paymentDialog = new PaymentDialog(this, R.style.MyAlertDialog, paymentList);
            paymentDialog.setCancelable(true);
            paymentDialog.show();
            // After show(), the window is stretched to the display width, pinned to the bottom and
            // stripped of decor padding, so the dialog sits as a full-width bottom sheet.
            Window dialogWindow = paymentDialog.getWindow();
            WindowManager.LayoutParams lp = paymentDialog.getWindow().getAttributes();
            lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
            lp.gravity = Gravity.BOTTOM;
            paymentDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            paymentDialog.getWindow().setAttributes(lp);
            paymentDialog.setNoOnclickListener(new PaymentDialog.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    paymentDialog.dismiss();
                }
            });
            paymentDialog.setOnPayOnclickListener(new PaymentDialog.onPayOnclickListener() {
                @Override
                public void onPayClick(int position, VipTypeBean.DataBean.PaymentTypeBean paymentTypeBean) {
                    // A pay tap with no method chosen only shows a toast and keeps the dialog
                    // open.
                    if (paymentTypeBean == null) {
                        Toast.makeText(VipCenterActivity.this, "您还未选择支付方式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> d = new HashMap<>();
                    // The id is sent as a string, so an id of 5 becomes "5".
                    d.put("id", "" + String.valueOf(id));
                    d.put("payment_type", paymentTypeBean.getValue());
                    // thenCompose replaces the order response with payCompleteableFuture, so the
                    // handle stage below waits for the payment itself rather than just the order
                    // creation. In the response, data.type picks the payment channel and data.data
                    // carries its payload.
                    Client.instance().request("/member/user/goods/order/create", d).thenCompose(res -> {
                        LogUtils.e("[paymethod]", res.getData().getJSONObject("data").get("type"));
                        payCompleteableFuture = new CompletableFuture<>();
                        // Only "alipay" takes this branch; any other type goes down the WeChat
                        // path.
                        if (res.getData().getJSONObject("data").get("type").equals("alipay")) {
                            String data = res.getData().getJSONObject("data").getString("data");
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its
                            // own thread. The true argument asks the SDK to show its loading
                            // indicator.
                            Thread payThread = new Thread(() -> {
                                final PayTask alipay = new PayTask(VipCenterActivity.this);
                                //调用支付，获取支付返回结果Map
                                final Map<String, String> payResult = alipay.payV2(data, true);
                                // Only resultStatus "9000" completes the future normally. Any
                                // other status fails it, with the memo text as the exception
                                // message.
                                if (payResult.get("resultStatus").equals("9000")) {
                                    payCompleteableFuture.complete(new JSONObject());
                                } else {
                                    payCompleteableFuture.completeExceptionally(new Exception(payResult.get("memo")));
                                }
                                LogUtils.e("[alipay]", payResult);
                            });
                            payThread.start();
                        } else {
                            // The WeChat payload object is handed to WXPayEntryActivity as a JSON
                            // string. Its answer comes back through onActivityResult, which
                            // completes the future.
                            JSONObject wxData = res.getData().getJSONObject("data").getJSONObject("data");
                            Intent intent = new Intent();
                            intent.setClass(VipCenterActivity.this, WXPayEntryActivity.class);
                            intent.putExtra("data", wxData.toJSONString());
                            startActivityForResult(intent, 0);
                        }
                        LogUtils.show("pay res--->" + res.getResponseText());
                        return payCompleteableFuture;
                    }).handle((r, e) -> {
                        if (e == null) {
                            Client.instance().toast("支付成功");
                            finish();
                        } else {
                            Client.instance().toast(e.getCause().getMessage());
                        }
                        return null;
                    });
                    // Logged right after the order request is sent, before any payment result
                    // exists.
                    LogUtils.show("id..." + String.valueOf(id));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 carries a WeChat result, as JSON in the "data" extra, and its
        // errCode decides the outcome. -1 and -2 fail the pending future with a payment-failed
        // message, and 0 completes it with the whole object. Any other code leaves the future
        // pending.
        if (resultCode == 200) {
            LogUtils.e("[getresult]", data.getStringExtra("data"));
            JSONObject res = JSON.parseObject(data.getStringExtra("data"));
            switch (res.getIntValue("errCode")) {
                case -2:
                case -1:
                    payCompleteableFuture.completeExceptionally(new Exception("支付失败"));
                    break;
                case 0:
                    payCompleteableFuture.complete(res);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e("[wxpay][request]", baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e("[wxpay][response]", baseResp);
    }

}
