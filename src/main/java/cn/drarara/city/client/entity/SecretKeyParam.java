/*
 * Carries the values behind an online key as plain typed fields with no serialization annotations;
 * counts, limits and times are numeric here, unlike the String fields of the QR parameter classes.
 */
package cn.drarara.city.client.entity;

/**
 * Performs no validation; String fields left unset stay null.
 */
public class SecretKeyParam extends BaseObject {

    private String onlineno;                 //	联机号
    private String random;                     //App 终端产生的随机数：R_APP
    /**
     * A long, so it reads as 0 rather than null when never set; the same holds for countNum,
     * limitSingle and usefulTime.
     */
    private long failTime;                    //	失效时间
    /**
     * secretKey and expressKey have no counterpart in QrCodeParam, while the other seven fields
     * share names with its fields.
     */
    private String secretKey;               //  联机密码
    private int countNum;                   //  使用次数
    private long limitSingle;               //  单次限额
    private long usefulTime;                //  有效时日
    private String ptInfo;                  //  圈存标志
    private String expressKey;              //  过渡密钥长度

    public String getOnlineno() {
        return onlineno;
    }

    public void setOnlineno(String onlineno) {
        this.onlineno = onlineno;
    }

    public long getFailTime() {
        return failTime;
    }

    public void setFailTime(long failTime) {
        this.failTime = failTime;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public long getLimitSingle() {
        return limitSingle;
    }

    public void setLimitSingle(long limitSingle) {
        this.limitSingle = limitSingle;
    }

    public long getUsefulTime() {
        return usefulTime;
    }

    public void setUsefulTime(long usefulTime) {
        this.usefulTime = usefulTime;
    }

    public String getPtInfo() {
        return ptInfo;
    }

    public void setPtInfo(String ptInfo) {
        this.ptInfo = ptInfo;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getExpressKey() {
        return expressKey;
    }

    public void setExpressKey(String expressKey) {
        this.expressKey = expressKey;
    }
}
