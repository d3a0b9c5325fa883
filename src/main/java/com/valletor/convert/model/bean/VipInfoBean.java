package com.valletor.convert.model.bean;

/**
 * 会员套餐信息（UpgradeVipActivity 的列表元素类型）
 */
public class VipInfoBean {
}
