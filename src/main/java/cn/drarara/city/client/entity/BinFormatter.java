/*
 * Converts objects to and from fixed-width text using @BinarySerialize on their fields, and builds
 * sample QR code parameter objects. Deserialize sorts the target's fields by order(), cuts
 * length() bytes per annotated field from the buffer as UTF-8 text and converts each piece to the
 * field's type. serialize walks the same order and appends each field's formatted text. Both
 * public entry points catch any exception, log it and go on: Deserialize returns the object with
 * the fields set so far, and serialize returns an empty string. The assemble methods fill
 * QrCodeParam with Converter-formatted values of set widths and QrCodeParamTestss with plain
 * decimal text.
 */
package cn.drarara.city.client.entity;

import android.util.Log;

import cn.drarara.city.client.utils.CollectionUtils;
import cn.drarara.city.client.utils.Converter;
import cn.drarara.city.client.utils.date.DateUtil;
import cn.drarara.city.client.utils.enums.FillType;
import cn.drarara.city.client.utils.enums.FillWay;
import cn.drarara.city.client.utils.enums.Hexs;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BinFormatter {

	/**
	 * 反序列化二进制对象，按注解的长度从字节流中依次读取字段值并设置到对象
	 */
	public static <T> T Deserialize(T t, byte[] buf, int beginIndex) {
		// Any failure, such as a buffer shorter than the summed annotated lengths, is only logged.
		// The same object is returned, filled up to the field that failed.
		try {
			defDeserialize(t, buf, beginIndex);
		} catch (Exception e) {
			Log.e("反序列化对象错误， " + e.getMessage(), e.toString());
		}
		return t;
	}

	/**
	 * 默认反序列化方式，按注解的 order 顺序读取
	 */
	private static void defDeserialize(Object t, byte[] bytes, int srcPos) throws Exception {
		// Fields are read in order() order, as serialize writes them. Each field advances the offset
		// by its length, so lengths 2, 2 and 16 starting at 0 are read at 0, 2 and 4.
		int tempSrcPos = srcPos;
		Field[] fields = t.getClass().getDeclaredFields();
		// Arrays.sort on objects is stable, so fields with equal order() keep the order returned
		// by getDeclaredFields, which the platform does not define. Unannotated fields sort as 0
		// but are skipped below and do not move the offset.
		Arrays.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(order(a), order(b));
			}
		});
		for (Field field : fields) {
			//判断是否存在注解
			if (field.isAnnotationPresent(BinarySerialize.class)) {
				field.setAccessible(true);
				BinarySerialize binarySerialize = field.getAnnotation(BinarySerialize.class);
				deserialize(t, bytes, field, tempSrcPos, binarySerialize);
				tempSrcPos += binarySerialize.length();
			}
		}
	}

	/**
	 * Unannotated fields count as order 0, so the comparator always gets a number.
	 */
	private static int order(Field field) {
		BinarySerialize binarySerialize = field.getAnnotation(BinarySerialize.class);
		return binarySerialize == null ? 0 : binarySerialize.order();
	}

	/**
	 * @Discription:对具体值进行设置
	 */
	private static void deserialize(Object t, byte[] bytes, Field field, int srcPos, BinarySerialize binarySerialize) throws Exception {
		// Copies exactly length() bytes from srcPos; with the default length 0 the field receives
		// an empty string.
		byte[] tmpByte = new byte[binarySerialize.length()];
		System.arraycopy(bytes, srcPos, tmpByte, 0, binarySerialize.length());

		Object o = new String(tmpByte, "UTF-8");

		// Without trim(), padding is kept and numeric parsing fails: for example, new Integer("
		// 12") throws NumberFormatException, which stops the remaining fields.
		if (binarySerialize.trim()) {
			o = o.toString().trim();
		}

		// Only Date, BigDecimal, Integer, Long and Double are converted; a field of any other type
		// receives the String.
		Type type = field.getGenericType();
		if (type == Date.class) {
			o = DateUtil.parse(o.toString(), binarySerialize.date());
		} else if (type == BigDecimal.class) {
			o = new BigDecimal(o.toString());
		} else if (type == Integer.class) {
			o = new Integer(o.toString());
		} else if (type == Long.class) {
			o = new Long(o.toString());
		} else if (type == Double.class) {
			o = new Double(o.toString());
		}
		field.set(t, o);
	}

	/**
	 * 序列化二进制对象，主要用在封装成为二进制流传输的时候，用来序列化对象为二进制数据
	 */
	public static String serialize(Object t) {
		// If an exception occurs, partial output is dropped and "" is returned, the same result as
		// an object with no annotated fields.
		String result = "";
		try {
			result = defSerialize(t);
		} catch (Exception e) {
			Log.e("序列化对象错误， " + e.getMessage(), e.toString());
		}
		return result;
	}

	/**
	 * 默认map方式序列化
	 */
	private static String defSerialize(Object t) throws Exception {
		Field[] fields = t.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		//key是对应的转化的order，list存着一系列的按序放着的Filed
		Map<Integer, Field> map = new HashMap<Integer, Field>();
		for (Field field : fields) {
			//判断是否存在注解
			if (field.isAnnotationPresent(BinarySerialize.class)) {
				BinarySerialize binarySerialize = field.getAnnotation(BinarySerialize.class);
				// Keyed by order(), so when two fields share an order the one put last replaces
				// the earlier one, and only that field is written.
				map.put(binarySerialize.order(), field);
			}
		}

		//拿到所有  key
		Set<Integer> keys = map.keySet();
		//转换成List
		List<Integer> list = CollectionUtils.setToList(keys);
		//对List进行排序,根据map的key进行获取到field的
		CollectionUtils.sort(list);

		// Keys are sorted ascending, so fields are written in order() order whatever their
		// declaration order, the same order defDeserialize reads.
		for (int i = 0; i < list.size(); i++) {
			Field field = map.get(list.get(i));
			field.setAccessible(true);
			BinarySerialize binarySerialize = field.getAnnotation(BinarySerialize.class);
			serialize(sb, field, t, binarySerialize);
		}
		return sb.toString();
	}

	/**
	 * @return void 返回类型
	 * @Discription:对key值和具体值进行设置
	 */
	private static void serialize(StringBuilder sb, Field field, Object t, BinarySerialize binarySerialize) throws Exception {
		Object o = field.get(t);
		// A null value becomes "" before the type checks, so a null Date is not date-formatted, a
		// null Number is not zero-filled, and only formatStr's fill applies.
		if (o == null)
			o = "";

		Type type = field.getGenericType();
		if (type == Date.class && o instanceof Date) {
			Date date = (Date) o;
			o = DateUtil.format(date, binarySerialize.date());
		} else if (o instanceof Number) {
			// Numbers go through leftAddSpace with "0" and the annotated length first; formatStr
			// then applies the annotation's own fill.
			o = Converter.leftAddSpace(o.toString(), binarySerialize.length(), "0");
		}

		Object val = formatStr(o, binarySerialize);

		sb.append(val.toString());
	}

	/**
	 * @Discription: 根据表达式格式化属性
	 */
	private static Object formatStr(Object o, BinarySerialize binarySerialize) {
		// HEX_10 parses the text as a decimal long and replaces it with Converter's hex text.
		// Empty or non-digit text throws NumberFormatException, which serialize turns into an
		// empty result.
		if (binarySerialize.hexs().equals(Hexs.HEX_10)) {
			o = Converter.toHexString(Long.parseLong(o.toString()));
		}

		// Only FILL_ONE and FILL_SPACE are handled on each side; any other fill type returns the
		// text unchanged.
		if (binarySerialize.fillway().equals(FillWay.FILL_LEFT)) {
			if (binarySerialize.filltype().equals(FillType.FILL_ONE)) {
				o = Converter.leftAddSpace(o.toString(), binarySerialize.length(), FillType.FILL_ONE.getValue());
			} else if (binarySerialize.filltype().equals(FillType.FILL_SPACE)) {
				o = Converter.leftAddSpace(o.toString(), binarySerialize.length(), FillType.FILL_SPACE.getValue());
			}
		} else if (binarySerialize.fillway().equals(FillWay.FILL_RIGHT)) {
			if (binarySerialize.filltype().equals(FillType.FILL_ONE)) {
				o = Converter.rightAddSpace(o.toString(), binarySerialize.length(), FillType.FILL_ONE.getValue());
			} else if (binarySerialize.filltype().equals(FillType.FILL_SPACE)) {
				o = Converter.rightAddSpace(o.toString(), binarySerialize.length(), FillType.FILL_SPACE.getValue());
			}
		}
		return o;
	}

	public static void main(String[] args) throws Exception {

		// Builds a sample SecretKeyParam, runs both assemble methods and prints the serialized
		// decimal variant.
		SecretKeyParam params = new SecretKeyParam();
		params.setCountNum(100);
		params.setFailTime(Long.parseLong("1525829131000"));
		params.setLimitSingle(Long.parseLong("1000"));
		params.setOnlineno("1803201554311907");
		params.setPtInfo("0");
		params.setSecretKey("SECRET_KEY_PLACEHOLDER");
		params.setUsefulTime(Long.parseLong("43200000"));

		params.setRandom("D31AAF08");

		BinFormatter.assembleQrCodeDate(params);


		QrCodeParamTestss test = BinFormatter.assembleQrCodeParamTestDate(params);
		String testdata = BinFormatter.serialize(test);
		System.out.println("====" + testdata);
	}

	/**
	 * Fills the same fields as assembleQrCodeDate, but as plain decimal strings with no width or
	 * base conversion.
	 */
	public static QrCodeParamTestss assembleQrCodeParamTestDate(SecretKeyParam keyParam) {

		QrCodeParamTestss qrCodeParam = new QrCodeParamTestss();
		//版本+算法
		qrCodeParam.setVersion("01");
		qrCodeParam.setAlgorithmStatus("00");
		//密钥序号
		qrCodeParam.setKeyNo("01");
		//在线号 + 随机数
		qrCodeParam.setOnlineno(keyParam.getOnlineno());
		qrCodeParam.setRandom(keyParam.getRandom());

		//计算二维码失效时间转换为秒单位的long
		long failTime = keyParam.getFailTime() / 1000;
		// Integer division turns milliseconds into seconds: 1525829131000 becomes 1525829131, and
		// a usefulTime of 43200000 becomes 43200.
		qrCodeParam.setFailTime(String.valueOf(failTime));
		qrCodeParam.setCountNum(String.valueOf(keyParam.getCountNum()));
		String deviceId ="ff8080825b56ba39015b56bb60ae0000";
		//设备id
		qrCodeParam.setDeviceId(deviceId);
		//交易限额
		qrCodeParam.setLimitSingle(String.valueOf(keyParam.getLimitSingle()));
		//计算二维码有效时间转换为秒单位的long
		long userfulTime = keyParam.getUsefulTime() / 1000;
		qrCodeParam.setUsefulTime(String.valueOf(userfulTime));
		//商户信息
		qrCodeParam.setPtInfo(keyParam.getPtInfo());
		//保留字段
		qrCodeParam.setReservedField("00000000");
		//pt系统使用信息长度，十进制
		qrCodeParam.setPtLength("90");

		//当前系统时间转换为秒时间戳
		long ctdt = System.currentTimeMillis() / 1000;
		qrCodeParam.setQrCodeCreatTime(String.valueOf(ctdt));
		//二维码序号
		int qrCodeNo = 1;
		//判断qrCodeNo是否超过二维码限制
		String qrCodeNoHex = String.valueOf(qrCodeNo);
		// With qrCodeNo fixed at 1, String.valueOf gives "1" of length 1, so the reset to 0 never
		// happens here.
		if (qrCodeNoHex.length() > 2)
			qrCodeNo = 0;
		qrCodeParam.setQrCodeNo(String.valueOf(qrCodeNo));
		//用户隐私信息长度
		qrCodeParam.setUserLength("10");
		return qrCodeParam;
	}

	public static QrCodeParam assembleQrCodeDate(SecretKeyParam keyParam) {

		// Each value is turned into text of a set width through Converter: coverString for
		// onlineno (16), deviceId (32) and ptInfo (8); toHexString for failTime (8), countNum (2),
		// limitSingle (4), usefulTime (4), ptLength (2), userLength (2) and the creation time (8).
		QrCodeParam qrCodeParam = new QrCodeParam();
		//版本+算法
		qrCodeParam.setVersion("01");
		qrCodeParam.setAlgorithmStatus("00");
		//密钥序号
		qrCodeParam.setKeyNo("01");
		//16位在线号 + 随机数
		qrCodeParam.setOnlineno(Converter.coverString(keyParam.getOnlineno(), 16));
		qrCodeParam.setRandom(keyParam.getRandom());

		//计算二维码失效时间转换为秒单位的16进制
		long failTime = keyParam.getFailTime() / 1000;
		qrCodeParam.setFailTime(Converter.toHexString(failTime, 8));
		qrCodeParam.setCountNum(Converter.toHexString(keyParam.getCountNum(), 2));
		String deviceId ="ff8080825b56ba39015b56bb60ae0000";
		//设备id
		qrCodeParam.setDeviceId(Converter.coverString(deviceId, 32));
		//交易限额
		qrCodeParam.setLimitSingle(Converter.toHexString(keyParam.getLimitSingle(), 4));
		//计算二维码有效时间转换为秒单位的16进制
		long userfulTime = keyParam.getUsefulTime() / 1000;
		qrCodeParam.setUsefulTime(Converter.toHexString(userfulTime, 4));
		//商户信息
		qrCodeParam.setPtInfo(Converter.coverString(keyParam.getPtInfo(), 8));
		//保留字段
		qrCodeParam.setReservedField("00000000");
		//pt系统使用信息长度，十进制，转换为16进制
		qrCodeParam.setPtLength(Converter.toHexString(90, 2));

		//当前系统时间转换为秒时间戳的16进制
		long ctdt = System.currentTimeMillis() / 1000;
		// The creation time is read from the clock on every call, so calls made in different
		// seconds produce different values.
		qrCodeParam.setQrCodeCreatTime(Converter.toHexString(ctdt, 8));
		//二维码序号
		int qrCodeNo = 1;
		//判断qrCodeNo是否超过二维码限制
		String qrCodeNoHex = Converter.toHexString(qrCodeNo);
		if (qrCodeNoHex.length() > 2)
			qrCodeNo = 0;
		qrCodeParam.setQrCodeNo(Converter.toHexString(qrCodeNo, 2));
		//用户隐私信息长度
		qrCodeParam.setUserLength(Converter.toHexString(10, 2));
		return qrCodeParam;
	}
}
