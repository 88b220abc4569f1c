/*
 * Builds a QR code payload from a sample key parameter set, printing each intermediate value.
 * assembleQrCodeDates copies the key fields into a QrCodeParam, turning millisecond times into
 * seconds. BinFormatter then serializes it. The stored secret key is decrypted with the fixed KEY
 * and used to compute a MAC over the serialized data. The first eight MAC characters are appended
 * to give the printed content.
 */
package test.java;

import cn.drarara.city.client.entity.BinFormatter;
import cn.drarara.city.client.entity.QrCodeParam;
import cn.drarara.city.client.entity.SecretKeyParam;
import cn.drarara.city.client.utils.Converter;
import cn.drarara.city.client.utils.security.PBOCDES;

public class QRCodeTest {
	/**
	 * Used only to decrypt the secret key taken from keyParam before it is used as the MAC key.
	 */
	private static final String KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

	public static void main(String[] args) throws Exception {
        SecretKeyParam keyParam = new SecretKeyParam();
        keyParam.setOnlineno("111");
        keyParam.setFailTime(0L);
        keyParam.setSecretKey("222");
        keyParam.setRandom("333");
        keyParam.setCountNum(0);
        keyParam.setLimitSingle(0L);
        keyParam.setUsefulTime(0L);
        keyParam.setPtInfo("444");

        // 设备id
        String deviceId = "555";

        // Kept in milliseconds here; assembleQrCodeDates divides it by 1000 for the creation time.
        long nowTime = System.currentTimeMillis();

        int qrCodeNo = 0;

        // *************************生成加密数据*********************************//
        QrCodeParam qrCodeParam = assembleQrCodeDates(keyParam, deviceId, nowTime, qrCodeNo);

        String data = BinFormatter.serialize(qrCodeParam);
        System.out.println("数据：" + data);

        // 加密后的密钥
        String secretKey = keyParam.getSecretKey();

        // 解密之后的密钥
        String expressKey = PBOCDES.doubleDesDecrypt(KEY, secretKey);
        System.out.println("解密之后的密钥: " + expressKey);

        // 计算mac
        String mac = PBOCDES.PBOC3DesMac(data, expressKey);
        System.out.println("mac: " + mac);

        // 生成二维码数据
        String content = data + mac.substring(0, 8);
        System.out.println("二维码数据: " + content);

    }


	/**
	 * Every value is stored as a string. The trailing numbers in the field comments are the
	 * lengths noted for each field.
	 */
	private static QrCodeParam assembleQrCodeDates(SecretKeyParam keyParam,String deviceId, long nowTime, int qrCodeNo) {
        QrCodeParam qrCodeParam = new QrCodeParam();
        // 二维码版本 :01
        qrCodeParam.setVersion("01");
        // 算法/压缩状态 :00
        qrCodeParam.setAlgorithmStatus("00");
        // 密钥索引号 :01
        qrCodeParam.setKeyNo("01");
        // 离线数据消费认证码（在线流水号） :4
        qrCodeParam.setOnlineno(keyParam.getOnlineno());

        // 随机数 :3
        qrCodeParam.setRandom(keyParam.getRandom());
        // 失效时间 单位：s :4
        long failTime = keyParam.getFailTime() / 1000;
        qrCodeParam.setFailTime(String.valueOf(failTime));
        // 刷卡次数限制 :2
        qrCodeParam.setCountNum(String.valueOf(keyParam.getCountNum()));
        // 离线数据认证 :3
        qrCodeParam.setDeviceId(deviceId);
        // 单笔交易限额 :4
        qrCodeParam.setLimitSingle(String.valueOf(keyParam.getLimitSingle()));
        // 有效时间 :4
        long userfulTime = keyParam.getUsefulTime() / 1000;
        qrCodeParam.setUsefulTime(String.valueOf(userfulTime));
        // 透传数据信息 :90
        qrCodeParam.setPtInfo(keyParam.getPtInfo());
        // 保留域， 默认为 ‘00000000’：4
        qrCodeParam.setReservedField("00000000");
        // 透传数据长度 :1
        qrCodeParam.setPtLength("90");
        // '二维码生成时间 :8
        long ctdt = nowTime / 1000;
        qrCodeParam.setQrCodeCreatTime(String.valueOf(ctdt));

        String qrCodeNoHex = Converter.toHexString(qrCodeNo);

        // A number whose hex form is longer than two characters is replaced by 0. Otherwise the
        // decimal value is stored, not the hex string.
        if(qrCodeNoHex.length() > 2) {
            qrCodeParam.setQrCodeNo(String.valueOf(0));
        } else {
            qrCodeParam.setQrCodeNo(String.valueOf(qrCodeNo));
        }
        // 本地客户长度 :1
        qrCodeParam.setUserLength("10");

        return qrCodeParam;
    }
	
}
