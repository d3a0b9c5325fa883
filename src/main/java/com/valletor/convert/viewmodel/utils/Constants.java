/*
 * Relative API paths passed to Client.request, which joins them to the base URI, plus the external
 * storage root, a shared user bean and a login check.
 */
package com.valletor.convert.viewmodel.utils;

import android.os.Environment;

import com.valletor.convert.model.bean.UserBean;

public class Constants {
    /**
     * 转换接口
     */
    public final static String CONVERT = "/convert/convert";
    /**
     * 转换结果查询接口
     */
    public final static String QUERY = "/convert/query";
    /**
     * Like the other paths, this starts with '/'; Client.request removes the slash before adding
     * the base URI, so a leading slash is optional.
     */
    public final static String CONVERT_CHECK = "/convert/check";
    /**
     * 获取转换标签，
     */
    public final static String GET_TAGS = "/convert/getTags";
    /**
     * 获取图标资源
     */
    public final static String GET_ICONS = "/convert/getIcons";
    /**
     * 获取转换格式
     */
    public final static String GET_CONVERTER = "/convert/getConverter";

    //阿里云oss
    public final static String OSS_ADDRESS = "/index/oss";

    public final static String CONFIG = "/index/config";

    public final static String LOGIN_BY_CODE = "/member/user/loginByCode";
    public final static String SEND_CODE = "/member/user/sendCode";

    //用户
    public final static String WHO = "/member/user/who";

    public final static String FEED_BACK = "/index/feeback";

    //积分日志
    public final static String POINT_LOG = "/member/user/point/log";
    //产品列表
    public final static String GOODS_OPTIONS = "/member/user/goods/options";
    //创建订单
    public final static String GOODS_ORDER_CREATE = "/member/user/goods/order/create";

    //用户类
    public static UserBean userBean;

    /**
     * 文件存储根目录
     */
    public final static String path = Environment.getExternalStorageDirectory().getPath() + "/AllFormat";

    /**
     * 判断用户是否已登陆
     */
    public static boolean isLogin(){
        // Purely local: any non-empty cached token counts as logged in, with no call to the
        // server. A token the server has expired still counts until a 401 response opens the login
        // screen.
        return AppUtils.isNotEmpty(Client.instance().getToken());
    }

}
