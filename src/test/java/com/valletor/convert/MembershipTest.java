/*
 * Tests the VIP center and the upgrade screen for a logged-in account whose VIP status and
 * conversion card balance are set on the test server through Grants before any activity is built.
 * rows() binds every adapter position into a fresh holder and collects one TextView's text, so
 * lists are compared in full whatever is laid out on screen. pay() picks a goods item, opens the
 * PaymentDialog, checks that confirming without a payment type is refused, then picks the type and
 * confirms. The payment tests follow the Alipay answer and the WeChat round trip through
 * WXPayEntryActivity. toast() waits for an exact latest-toast text.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletor.convert.view.activity.mine.UpgradeVipActivity;
import com.valletor.convert.view.activity.mine.VipCenterActivity;
import com.valletor.convert.view.view.PaymentDialog;
import com.valletor.convert.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Grants;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    private static final String MOBILE = "13900000001";
    private VipCenterActivity vip;

    /**
     * Order matters: login and both grants happen before the activity is built, so the headers
     * checked later show VIP with an expiry and a balance of 5 cards.
     */
    @Before
    public void login() throws Exception {
        TestSupport.login(MOBILE);
        Grants.setVip(TestSupport.server(), MOBILE, true, "2099-12-31");
        Grants.setPoint(TestSupport.server(), MOBILE, 5);
        vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
    }

    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A missing adapter yields an empty list instead of throwing, so waitUntil can keep
        // polling. Every row is created with view type 0, which assumes a single row layout.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void toast(String text) {
        TestSupport.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Joins the name and type texts with one space, e.g. the account number, a space, then the
     * expiry or card-count text.
     */
    private String header() {
        return ((TextView) vip.findViewById(R.id.tv_vip_center_name)).getText() + " "
                + ((TextView) vip.findViewById(R.id.tv_vip_center_type)).getText();
    }

    private PaymentDialog pay(int goods, int payment) {
        RecyclerView grid = vip.findViewById(R.id.rv_vip_center);
        // View holders exist only after layout, so the test waits until the goods position has one
        // before clicking it.
        TestSupport.waitUntil("goods", () -> grid.findViewHolderForAdapterPosition(goods) != null);
        grid.findViewHolderForAdapterPosition(goods).itemView.performClick();
        vip.findViewById(R.id.tv_vip_center_active_now).performClick();
        PaymentDialog dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        RecyclerView types = dialog.findViewById(R.id.rv_payment);
        TestSupport.waitUntil("payment types", () -> rows(types, R.id.tv_payment_name).equals(List.of("支付宝", "微信支付"))
                && types.findViewHolderForAdapterPosition(payment) != null);
        dialog.findViewById(R.id.tv_payment_active_now).performClick();
        // Checked at once, without waiting, so the refusal toast has to be shown synchronously by
        // the click.
        assertEquals("您还未选择支付方式", ShadowToast.getTextOfLatestToast());
        types.findViewHolderForAdapterPosition(payment).itemView.performClick();
        dialog.findViewById(R.id.tv_payment_active_now).performClick();
        return dialog;
    }

    @Test
    public void theVipAndPointTabsShowTheAccountAndTheirGoodsAndAskForAChoice() {
        RecyclerView grid = vip.findViewById(R.id.rv_vip_center), points = vip.findViewById(R.id.rv_vip_center_point);
        TestSupport.waitUntil("vip tab", () -> header().equals(MOBILE + " vip有效期至:2099-12-31")
                && rows(grid, R.id.tv_vip_info_type).equals(List.of("月度会员", "季度会员", "年度会员")));
        // Activating with no goods selected must only show the refusal toast.
        vip.findViewById(R.id.tv_vip_center_active_now).performClick();
        toast("您还未选择会员类型");
        TestSupport.settle(300);

        vip.findViewById(R.id.tv_vip_center_conversion_point).performClick();
        // On the point tab the header shows the 5 cards granted in login(), and the list switches
        // to the three card packages.
        TestSupport.waitUntil("point tab", () -> header().equals(MOBILE + " 剩余转换卡:5")
                && rows(points, R.id.tv_item_point_count).equals(List.of("10张转换卡", "50张转换卡", "100张转换卡")));
        vip.findViewById(R.id.tv_vip_center_buy_point).performClick();
        toast("您还未选择套餐类型");
    }

    @Test
    public void aPackageChosenOnOneTabIsNotBoughtFromTheOther() {
        RecyclerView grid = vip.findViewById(R.id.rv_vip_center), points = vip.findViewById(R.id.rv_vip_center_point);
        TestSupport.waitUntil("vip tab", () -> rows(grid, R.id.tv_vip_info_type).size() == 3);
        TestSupport.settle(300);
        // Selects the second VIP item, then switches tabs; buying cards must still be refused and
        // no PaymentDialog may open, so a choice made on one tab is not carried to the other.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        vip.findViewById(R.id.tv_vip_center_conversion_point).performClick();
        TestSupport.waitUntil("point tab", () -> rows(points, R.id.tv_item_point_count).equals(List.of("10张转换卡", "50张转换卡", "100张转换卡")));
        assertFalse(vip.findViewById(R.id.iv_vip_center_desc).isShown());
        vip.findViewById(R.id.tv_vip_center_buy_point).performClick();
        toast("您还未选择套餐类型");
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
    }

    @Test
    public void payingAsksForAPaymentTypeAndAlipayAnswersUnpaid() {
        // Goods 0 paid with type 0, Alipay by the listed order. The unpaid answer shows a toast
        // but leaves the dialog open and the activity running.
        PaymentDialog dialog = pay(0, 0);
        toast("支付未完成");
        assertTrue(dialog.isShowing());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void weChatGoesThroughItsEntryActivityAndAnswersPaymentFailed() {
        // Goods 2 paid with type 1, WeChat. peek does not consume the request, so it can be
        // polled; the later get does consume it.
        pay(2, 1);
        TestSupport.waitUntil("wechat", () -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), request.getComponent().getClassName());

        // The entry activity is built from the request and itself starts an activity; feeding that
        // intent back through newIntent makes it finish with result code 200. Robolectric does not
        // route that result on its own, so receiveResult hands it to vip, which must show the
        // failure toast and stay open.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, request).setup();
        Intent reply = shadowOf(controller.get()).getNextStartedActivity();
        controller.newIntent(reply);
        assertTrue(controller.get().isFinishing());
        assertEquals(200, shadowOf(controller.get()).getResultCode());
        shadowOf(vip).receiveResult(request, 200, shadowOf(controller.get()).getResultIntent());
        toast("支付失败");
        assertFalse(vip.isFinishing());
    }

    @Test
    public void upgradeVipListsTheVipGoodsAndItsPaymentBoxesActAsOneChoice() {
        // The two checkboxes behave as one choice: checking one clears the other. Commit is
        // refused while neither is checked, and otherwise toasts the chosen method.
        UpgradeVipActivity upgrade = Robolectric.buildActivity(UpgradeVipActivity.class).setup().get();
        RecyclerView grid = upgrade.findViewById(R.id.rv_upgrade_vip);
        TestSupport.waitUntil("grid", () -> rows(grid, R.id.tv_vip_info_type).equals(List.of("月度会员", "季度会员", "年度会员")));
        CheckBox alipay = upgrade.findViewById(R.id.payment_alipay), weChat = upgrade.findViewById(R.id.payment_weChat);
        upgrade.findViewById(R.id.tv_upgrade_vip_commit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        alipay.performClick();
        weChat.performClick();
        assertFalse(alipay.isChecked());
        upgrade.findViewById(R.id.tv_upgrade_vip_commit).performClick();
        assertEquals("微信", ShadowToast.getTextOfLatestToast());
        alipay.performClick();
        assertFalse(weChat.isChecked());
        upgrade.findViewById(R.id.tv_upgrade_vip_commit).performClick();
        assertEquals("支付宝", ShadowToast.getTextOfLatestToast());
    }
}
