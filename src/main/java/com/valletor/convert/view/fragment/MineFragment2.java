/*
 * The account page. It shows the login and VIP state and the remaining conversion cards, and it
 * links to the about, contact, feedback, privacy policy and user agreement screens. updateData
 * asks "/member/user/who" for the current user whenever the view is created or the fragment
 * resumes. It then switches the panels on the UI thread: a null identity gives the logged-out
 * layout; otherwise the mobile number appears, together with either the VIP panel or the non-VIP
 * panel. Several taps go to the VIP center when Constants.isLogin is true and to login otherwise.
 * Logout clears the stored user and token and returns to MainActivity.
 */
package com.valletor.convert.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valletor.convert.R;
import com.valletor.convert.model.bean.UserBean;
import com.valletor.convert.model.bean.UserInfoBean;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.mine.AboutUsActivity;
import com.valletor.convert.view.activity.mine.ContactUsActivity;
import com.valletor.convert.view.activity.mine.FeedBackActivity;
import com.valletor.convert.view.activity.mine.LoginActivity;
import com.valletor.convert.view.activity.mine.UserAgreementActivity;
import com.valletor.convert.view.activity.mine.VipCenterActivity;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.Constants;
import com.valletor.convert.viewmodel.utils.LogUtils;
import com.valletor.convert.viewmodel.utils.SpUtils;

public class MineFragment2 extends Fragment {
    /**
     * The inflated root. initView looks up every child from it, so it has to be assigned before
     * initView runs.
     */
    private View mView;
    private LinearLayout llIsVip;
    private LinearLayout llNoVip;
    private TextView tvLogout;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_contact_us;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_privacy_policy;
    private RelativeLayout rl_user_agreement;
    private TextView tvMineName;
    private TextView tvMineVipTime;
    private TextView tvMinePoint_isVip;
    private TextView tvMinePoint_noVip;
    private TextView tvMineActiveVip;
    private ImageView ivVipIcon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine2, container, false);
        initView();
        // onResume also calls updateData, so the first display sends the request twice.
        updateData();
        return mView;
    }

    @Override
    public void onResume() {
        // Refreshes the account state whenever the page comes back, for example after returning
        // from login or the VIP center.
        updateData();
        super.onResume();
    }

    private void initView() {
        SimpleDraweeView selfHeaderIcon = mView.findViewById(R.id.self_header_icon);
        selfHeaderIcon.setOnClickListener(v -> {
            if (Constants.isLogin()){
                startActivity(new Intent(getActivity(),VipCenterActivity.class));
            }else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        tvLogout = mView.findViewById(R.id.tv_mine_logout);
        tvLogout.setOnClickListener(v -> {
                // The user bean, the saved "userInfo" and the client token are all reset before
                // MainActivity starts with isShowIndex "0".
                Constants.userBean=new UserBean();
                                SpUtils.putString(getActivity(),"userInfo","");
                Client.instance().setToken("");
                Intent intent=new Intent(getActivity(),MainActivity.class);
                intent.putExtra("isShowIndex","0");
                startActivity(intent);
        });

        tvMineName=mView.findViewById(R.id.tv_mine_name);
        ivVipIcon=mView.findViewById(R.id.tv_vip_icon);
        llIsVip=mView.findViewById(R.id.ll_mine_is_vip);
        llNoVip=mView.findViewById(R.id.ll_mine_no_vip);
        tvMineVipTime=mView.findViewById(R.id.tv_mine_vip_time);
        tvMinePoint_isVip=mView.findViewById(R.id.tv_mime_point_vip);
        tvMinePoint_noVip=mView.findViewById(R.id.tv_mime_point_no_vip);
        tvMineActiveVip=mView.findViewById(R.id.tv_mine_active_vip_now);
        tvMineActiveVip.setOnClickListener(v -> {
            if (Constants.isLogin()){
                startActivity(new Intent(getActivity(),VipCenterActivity.class));
            }else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        // The VIP panel opens the VIP center without a login check. updateData makes this panel
        // visible only for a VIP identity.
        llIsVip.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),VipCenterActivity.class));
        });

        llNoVip.setOnClickListener(v -> {
            if (Constants.isLogin()){
                startActivity(new Intent(getActivity(),VipCenterActivity.class));
            }else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        rl_about_us = mView.findViewById(R.id.rl_about_us);
        rl_about_us.setOnClickListener(v -> {
            getActivity().startActivity(new Intent(getActivity(), AboutUsActivity.class));
        });
        rl_contact_us=mView.findViewById(R.id.rl_contact_us);
        rl_contact_us.setOnClickListener(v -> {
            getActivity().startActivity(new Intent(getActivity(), ContactUsActivity.class));
        });
        rl_feedback=mView.findViewById(R.id.rl_feedback);
        rl_feedback.setOnClickListener(v -> {
            getActivity().startActivity(new Intent(getActivity(), FeedBackActivity.class));
        });
        rl_privacy_policy=mView.findViewById(R.id.rl_privacy_policy);
        rl_privacy_policy.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
            // Both policy rows open UserAgreementActivity. The "tab" extra is "0" here and "1" for
            // the user agreement row below.
            intent.putExtra("tab","0");
            startActivity(intent);
        });
        rl_user_agreement=mView.findViewById(R.id.rl_user_agreement);
        rl_user_agreement.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
            intent.putExtra("tab","1");
            startActivity(intent);
        });

        // Tapping the name always opens login, even while it shows a logged-in mobile number.
        tvMineName.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),LoginActivity.class));
        });
    }
    private void updateData(){
        // thenAccept runs only when the request succeeds; on failure the views keep their previous
        // state. The data is serialised back to JSON text and parsed again into UserInfoBean.
        Client.instance().request("/member/user/who").thenAccept(result -> {
        LogUtils.show("who==>"+ JSON.toJSONString(result.getData()));
        UserInfoBean userInfoBean = JSON.parseObject(JSON.toJSONString(result.getData()), UserInfoBean.class);
            // The completion may run off the main thread, so every view change is posted to the
            // activity's UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null identity is the logged-out state. It hides logout, the VIP panel and
                    // the icon, and shows "点击登录" and zero cards in the non-VIP panel.
                    if (userInfoBean.getData().getIdentity()==null){
                        tvLogout.setVisibility(View.GONE);
                        llIsVip.setVisibility(View.GONE);
                        ivVipIcon.setVisibility(View.GONE);
                        llNoVip.setVisibility(View.VISIBLE);
                        tvMineName.setText("点击登录");
                        tvMinePoint_noVip.setText("剩余转换卡:0");
                    }else {
                        tvLogout.setVisibility(View.VISIBLE);
                        tvMineName.setText(userInfoBean.getData().getIdentity().getMobile());
                        // A VIP sees the card count and the expiry date in the VIP panel. A
                        // non-VIP sees only the card count, in the other panel.
                        if (userInfoBean.getData().getIdentity().isIs_vip()){
                            ivVipIcon.setVisibility(View.VISIBLE);
                            tvMinePoint_isVip.setText("剩余转换卡:"+userInfoBean.getData().getIdentity().getPoint());
                            tvMineVipTime.setText("有效期至:"+userInfoBean.getData().getIdentity().getDate());
                            llIsVip.setVisibility(View.VISIBLE);
                            llNoVip.setVisibility(View.GONE);
                        }else {
                            ivVipIcon.setVisibility(View.GONE);
                            llNoVip.setVisibility(View.VISIBLE);
                            llIsVip.setVisibility(View.GONE);
                            tvMinePoint_noVip.setText("剩余转换卡:"+userInfoBean.getData().getIdentity().getPoint());
                        }
                    }

                }
            });

        });

        }
}
