/*
 * Receives payment SDK intents and launches payments. Each incoming intent is first handed to the
 * SDK, which reports results to onReq and onResp. If the intent also carries an order JSON under
 * data, a payment request is built from it and sent through an API instance registered for the
 * order's own app id. onResp returns the serialized response to the caller and closes the
 * activity.
 */
package com.valletor.convert.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valletor.convert.viewmodel.utils.LogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "[wxpay][activity]";

	private String appId = "YOUR_WECHAT_APP_ID";
	private String app_id = "";
	private IWXAPI api;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, appId);
		handleIntent();
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets handleIntent, which reads getIntent, see the new intent
		// when the activity is reused.
		setIntent(intent);
		handleIntent();
	}
	
	protected void handleIntent() {
		String orderInfo = getIntent().getStringExtra("data");
        api.handleIntent(getIntent(), this);

		if (orderInfo != null) {
			JSONObject order = JSON.parseObject(orderInfo);
			String orderAppId = order.getString("appid");

			IWXAPI payApi = WXAPIFactory.createWXAPI(this, orderAppId);
            payApi.registerApp(orderAppId);
            //微信支付
            PayReq request = new PayReq();
            // Each field is copied from the order under the lowercase key the order JSON uses, and
            // a missing key leaves that field null.
            request.appId = orderAppId;
            request.partnerId = order.getString("partnerid");
            request.prepayId = order.getString("prepayid");
            request.packageValue = order.getString("package");
            request.nonceStr = order.getString("noncestr");
            request.timeStamp = order.getString("timestamp");
            request.sign = order.getString("sign");
			LogUtils.e("[wxpay]", request, order);
            payApi.sendReq(request);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.e(TAG, "onPayFinish, errCode = " + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e(TAG, resp);
		Intent i = new Intent();
		i.putExtra("data", JSON.toJSONString(resp));
		// The caller receives result code 200 with the response JSON under data.
		setResult(200, i);
		finish();
	}
}
