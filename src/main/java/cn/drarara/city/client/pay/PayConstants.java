/*
 * Holds server addresses for payment requests, built once at class load by adding paths to
 * UrlUtils.server_base().
 */
package cn.drarara.city.client.pay;

import cn.drarara.city.client.utils.UrlUtils;

public class PayConstants {

    public final static String IP_ADDRESS = UrlUtils.server_base();
    /**
     * PayUtils posts confirmed payments to PAY_RESULT and cancellations to PAY_CANCEL.
     */
    public final static String PAY_RESULT = IP_ADDRESS + "pay/order";
    public final static String PAY_CANCEL = IP_ADDRESS + "pay/cancelOrder";

}
