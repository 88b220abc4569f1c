/*
 * Holds the fields of a QR code parameter record as strings, each tagged with a BinarySerialize
 * order and length so that code reading the annotation can lay the fields out in a fixed sequence.
 * That sequence follows the order values 1 to 16, not the declaration order: countNum is order 5
 * and deviceId is order 7, though both are declared further down. The declared lengths add up to
 * 110. The length, count, time, limit and qrCodeNo fields set hexs to Hexs.HEX_10, and the rest
 * leave hexs at the annotation default.
 */
package cn.drarara.city.client.entity;

import cn.drarara.city.client.utils.enums.Hexs;

/**
 * Adds no behaviour of its own: every accessor stores or returns the String unchanged and checks
 * nothing against the annotation's length, so field width is left to whatever reads the
 * annotations.
 */
public class QrCodeParam extends BaseObject {

    /**
     * 版本号
     **/
    @BinarySerialize(order = 1, length = 2)
    private String version;

    /**
     * 算法标识符
     **/
    @BinarySerialize(order = 2, length = 2)
    private String algorithmStatus;

    /**
     * 密钥编号
     **/
    @BinarySerialize(order = 3, length = 2)
    private String keyNo;

    /**
     * 明文长度
     **/
    @BinarySerialize(order = 4, length = 2, hexs = Hexs.HEX_10)
    private String ptLength;

    /**
     * 联机号
     **/
    @BinarySerialize(order = 6, length = 16)
    private String onlineno;

    /**
     * 失效时间
     **/
    @BinarySerialize(order = 8, length = 8, hexs = Hexs.HEX_10)
    private String failTime;

    /**
     * 使用次数
     **/
    @BinarySerialize(order = 5, length = 2, hexs = Hexs.HEX_10)
    private String countNum;

    /**
     * 单次限额
     **/
    @BinarySerialize(order = 9, length = 4, hexs = Hexs.HEX_10)
    private String limitSingle;

    /**
     * 有效时日
     **/
    @BinarySerialize(order = 10, length = 4, hexs = Hexs.HEX_10)
    private String usefulTime;

    /**
     * 圈存标志
     **/
    @BinarySerialize(order = 11, length = 8)
    private String ptInfo;

    /**
     * 二维码唯一标识
     **/
    @BinarySerialize(order = 7, length = 32)
    private String deviceId;

    /**
     * 随机数
     **/
    @BinarySerialize(order = 12, length = 8)
    private String random;

    /**
     * 预留字段
     **/
    @BinarySerialize(order = 13, length = 8)
    private String reservedField;

    /**
     * 用户信息长度
     **/
    @BinarySerialize(order = 14, length = 2, hexs = Hexs.HEX_10)
    private String userLength;

    /**
     * 二维码创建时间
     **/
    @BinarySerialize(order = 15, length = 8, hexs = Hexs.HEX_10)
    private String qrCodeCreatTime;


    /**
     * 全局二维码编号
     **/
    @BinarySerialize(order = 16, length = 2, hexs = Hexs.HEX_10)
    private String qrCodeNo;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAlgorithmStatus() {
        return algorithmStatus;
    }

    public void setAlgorithmStatus(String algorithmStatus) {
        this.algorithmStatus = algorithmStatus;
    }

    public String getKeyNo() {
        return keyNo;
    }

    public void setKeyNo(String keyNo) {
        this.keyNo = keyNo;
    }

    /**
     * Holds the value as text; no conversion to a number happens here, even though the field is
     * marked HEX_10.
     */
    public String getPtLength() {
        return ptLength;
    }

    public void setPtLength(String ptLength) {
        this.ptLength = ptLength;
    }

    public String getOnlineno() {
        return onlineno;
    }

    public void setOnlineno(String onlineno) {
        this.onlineno = onlineno;
    }

    /**
     * Returns a String, while SecretKeyParam keeps failTime, countNum, limitSingle and usefulTime
     * as numbers, so moving values between the two classes needs explicit formatting and parsing.
     */
    public String getFailTime() {
        return failTime;
    }

    public void setFailTime(String failTime) {
        this.failTime = failTime;
    }


    /**
     * countNum is declared after failTime but serializes fifth, right after ptLength, because only
     * the order attribute sets its position.
     */
    public String getCountNum() {
        return countNum;
    }

    public void setCountNum(String countNum) {
        this.countNum = countNum;
    }

    public String getLimitSingle() {
        return limitSingle;
    }

    public void setLimitSingle(String limitSingle) {
        this.limitSingle = limitSingle;
    }

    public String getUsefulTime() {
        return usefulTime;
    }

    public void setUsefulTime(String usefulTime) {
        this.usefulTime = usefulTime;
    }

    public String getPtInfo() {
        return ptInfo;
    }

    public void setPtInfo(String ptInfo) {
        this.ptInfo = ptInfo;
    }

    /**
     * deviceId, at length 32, is the widest field and serializes seventh, between onlineno and
     * failTime.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getReservedField() {
        return reservedField;
    }

    public void setReservedField(String reservedField) {
        this.reservedField = reservedField;
    }

    public String getUserLength() {
        return userLength;
    }

    public void setUserLength(String userLength) {
        this.userLength = userLength;
    }

    public String getQrCodeCreatTime() {
        return qrCodeCreatTime;
    }

    public void setQrCodeCreatTime(String qrCodeCreatTime) {
        this.qrCodeCreatTime = qrCodeCreatTime;
    }

    /**
     * qrCodeNo is last by order, at 16, with length 2.
     */
    public String getQrCodeNo() {
        return qrCodeNo;
    }

    public void setQrCodeNo(String qrCodeNo) {
        this.qrCodeNo = qrCodeNo;
    }

    //algorithmStatus里的是：
    //00 ：代表表达式：“APP→ICC数据”
    //01 ：代表表达式：“[密钥数据]+APP→ICC数据”
    //02 ：代表表达式：“密钥数据+APP→ICC数据”
}
