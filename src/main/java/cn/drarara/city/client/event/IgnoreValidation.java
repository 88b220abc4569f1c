/*
 * Defines a runtime-retained marker for types whose isIgnore flag defaults to true when omitted.
 */
package cn.drarara.city.client.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreValidation {

    boolean isIgnore() default true;

}
