package com.valletor.convert.model.bean;

/**
 * 当前登录用户，退出登录时重置为空对象
 */
public class UserBean {
}
