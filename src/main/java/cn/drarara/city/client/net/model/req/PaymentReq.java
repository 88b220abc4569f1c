/*
 * Payment request bean extending BaseReq that holds the amount, points, wallet type, change, time
 * and QR mode through plain getters and setters. NetUtils.send turns any BaseReq into request
 * parameters by calling toMap.
 */
package cn.drarara.city.client.net.model.req;

import cn.drarara.city.client.net.model.BaseReq;

public class PaymentReq extends BaseReq {
    private long opFare; //交易金额
    /**
     * Unless a setter changes them, saveOpcount and oddFare start at 0 and walletType starts at 1.
     */
    private long saveOpcount = 0; //积分
    private long walletType = 1; //支付类型
    private long oddFare = 0;//找零
    private long opdt; //交易时间
    /**
     * According to its comment, only 0 and 1 are meaningful, but any int is accepted and the
     * default is 0.
     */
    private int way;//二维码方式标识：0-刷卡虚拟二维码；1-现金虚拟二维码

    public long getOpFare() {
        return opFare;
    }

    public void setOpFare(long opFare) {
        this.opFare = opFare;
    }

    public long getSaveOpcount() {
        return saveOpcount;
    }

    public void setSaveOpcount(long saveOpcount) {
        this.saveOpcount = saveOpcount;
    }

    public long getWalletType() {
        return walletType;
    }

    public void setWalletType(long walletType) {
        this.walletType = walletType;
    }

    public long getOddFare() {
        return oddFare;
    }

    public void setOddFare(long oddFare) {
        this.oddFare = oddFare;
    }

    public long getOpdt() {
        return opdt;
    }

    public void setOpdt(long opdt) {
        this.opdt = opdt;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }
}
