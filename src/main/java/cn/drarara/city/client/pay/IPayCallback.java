/*
 * Defines the callback contract for a payment run by PayUtils, plus enums for payment channels and
 * progress states. PayUtils reports steps through progress, then calls success or fail. It calls
 * done after its request telling the server the outcome finishes.
 */
package cn.drarara.city.client.pay;

import cn.drarara.city.client.R;

/**
 * 支付回调接口
 *
 */
public interface IPayCallback {

    /**
     * 支付类型
     */
    enum PayType {
        /**
         * All three channels request an order from the same pay/applyOrder URL. They differ only
         * in the id that PayUtils sends as the request's way, the icon resource and two texts.
         */
        ALIPAY(1, PayConstants.IP_ADDRESS + "pay/applyOrder", R.drawable.alipay_icon, "支付宝", "推荐支付宝用户使用"),
        WXPAY(2, PayConstants.IP_ADDRESS + "pay/applyOrder", R.drawable.wxpay_icon, "微信支付", "推荐微信用户使用"),
        UNIONPAY(3, PayConstants.IP_ADDRESS + "pay/applyOrder", R.drawable.unionpay_icon, "银联支付", "推荐银行卡用户使用");

        private int _id;
        private String _url;
        private int _img;
        private String _title;
        private String _msg;

        PayType(int id, String url, int img, String title, String msg) {
            this._id = id;
            this._url = url;
            this._img = img;
            this._title = title;
            this._msg = msg;
        }

        public int getId() {
            return _id;
        }

        public String getUrl() {
            return _url;
        }

        public int getImg() {
            return _img;
        }

        public String getTitle() {
            return _title;
        }

        public String getMsg() {
            return _msg;
        }
    }

    /**
     * 支付状态
     */
    enum PayStatus {
        /**
         * Keys run from 1000 to 1006 in listed order. PayUtils reports GETORDER when the order
         * request fails, and passes either FAIL or GETORDER as fail's first argument.
         */
        GETORDER(1000, "获取订单"),
        STARTPAY(1001, "支付开始"),
        PAYING(1002, "支付进行中"),
        VALIDATION_RESULT(1003, "等待确认结果"),
        SUCCESS(1004, "支付成功"),
        FAIL(1005, "支付失败"),
        CANCELPAY(1006, "用户取消支付");

        private int _key;
        private String _name;

        PayStatus(int key, String name) {
            this._key = key;
            this._name = name;
        }

        public int getKey() {
            return _key;
        }

        public String getName() {
            return _name;
        }
    }

    /**
     * 支付过程回调
     *
     * @param status PayStatus
     */
    void progress(PayStatus status);

    /**
     * 支付成功
     *
     * @param result (支付结果信息)
     */
    void success(String result);

    /**
     * 支付失败
     *
     * @param key  PayStatus.key
     * @param code 支付错误码
     * @param msg  错误信息
     */
    void fail(PayStatus key, String code, String msg);

    /**
     * 支付结束事件(不论成功或失败)
     *
     * @param type    PayType(支付类型)
     * @param hasDone boolean(true-已完成;false-未完成)
     */
    void done(PayType type, boolean hasDone);
}
