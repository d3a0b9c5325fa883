/*
 * Bean for a response shaped data.identity. When the identity key is absent, getIdentity returns
 * null; primitive fields that are absent keep their Java defaults.
 */
package com.valletor.convert.model.bean;

/**
 * /member/user/who 的返回：data.identity 为空表示未登录
 */
public class UserInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private IdentityBean identity;

        public IdentityBean getIdentity() {
            return identity;
        }

        public void setIdentity(IdentityBean identity) {
            this.identity = identity;
        }
    }

    public static class IdentityBean {
        private String mobile;
        private boolean is_vip;
        private String date;
        /**
         * A primitive int, so a missing value reads as 0 rather than null.
         */
        private int point;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * The accessor is named isIs_vip so the derived property stays is_vip, matching the JSON
         * key; a missing key reads as false.
         */
        public boolean isIs_vip() {
            return is_vip;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }
    }
}
