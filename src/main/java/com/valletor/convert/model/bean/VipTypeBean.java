/*
 * Bean for a plan-options response: data holds a list of plan rows, a list of payment choices, and
 * a description made of text and an image. The JSON keys types and payments are bound to
 * differently named Java fields through fastjson's JSONField annotations, while desc and the inner
 * fields depend on their names matching the keys. Prices are stored as the strings received, so
 * any arithmetic or comparison on them has to parse them first. A list key that is absent leaves
 * its field null rather than an empty list, so callers must null-check before iterating.
 */
package com.valletor.convert.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * /member/user/goods/options 的返回：套餐列表、支付方式列表和说明
 */
public class VipTypeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Binds the JSON key types to this field; without the annotation, the Java name typeBeans
         * would not match any key the server sends.
         */
        @JSONField(name = "types")
        private List<TypeBean> typeBeans;
        /**
         * Binds the JSON key payments to this field in the same way.
         */
        @JSONField(name = "payments")
        private List<PaymentTypeBean> paymentTypeBeans;
        /**
         * desc has no annotation, so the response key must be exactly desc.
         */
        private DescBean desc;

        public List<TypeBean> getTypeBeans() {
            return typeBeans;
        }

        public void setTypeBeans(List<TypeBean> typeBeans) {
            this.typeBeans = typeBeans;
        }

        public List<PaymentTypeBean> getPaymentTypeBeans() {
            return paymentTypeBeans;
        }

        public void setPaymentTypeBeans(List<PaymentTypeBean> paymentTypeBeans) {
            this.paymentTypeBeans = paymentTypeBeans;
        }

        public DescBean getDesc() {
            return desc;
        }

        public void setDesc(DescBean desc) {
            this.desc = desc;
        }

        public static class DescBean {
            private String text;
            private String image;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }

        public static class TypeBean {
            private int id;
            private String label;
            /**
             * price and market_price are kept as strings; market_price keeps the snake_case key
             * name so that its accessors getMarket_price and setMarket_price line up with the JSON
             * key.
             */
            private String price;
            private String market_price;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getMarket_price() {
                return market_price;
            }

            public void setMarket_price(String market_price) {
                this.market_price = market_price;
            }
        }

        /**
         * One element of the payments list; any key missing for an option leaves that field null.
         */
        public static class PaymentTypeBean {
            private String label;
            private String icon;
            private String value;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
