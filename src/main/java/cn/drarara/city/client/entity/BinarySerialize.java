package cn.drarara.city.client.entity;

import cn.drarara.city.client.utils.enums.FillType;
import cn.drarara.city.client.utils.enums.FillWay;
import cn.drarara.city.client.utils.enums.Hexs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解器类，用来注解 二进制数据操作说明类，
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface BinarySerialize {

    /**
     * @return int 序列化时字段的排列顺序
     * @Discription:表达式, 主要是设置字节的排列顺序
     */
    int order() default 0;

    /**
     * @return int 字节流的大小长度
     * @Discription:设置字节流的大小
     */
    int length() default 0;

    /**
     * @return String 日期的格式 (format 序列化时用，parse 反序列化时用)
     */
    String date() default "";

    /**
     * @return true|false
     * @Discription: 反序列化是是否需要 trim
     */
    boolean trim() default false;

    /**
     * @return FillWay 字节流的填充方式，根据长度往左，往右进行填充
     */
    FillWay fillway() default FillWay.FILL_LEFT;

    /**
     * @return FillType 字节填充的类型
     */
    FillType filltype() default FillType.FILL_ONE;

    /**
     * @return Hexs 数值的进制方式，HEX_10 时序列化前转换为16进制
     */
    Hexs hexs() default Hexs.HEX_16;
}
