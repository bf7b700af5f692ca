/*
 * Marks processor classes or methods with a mapping name and request and response options. Runtime
 * retention lets it be read by reflection, and the empty-string defaults mean an option is unset.
 */
package com.gardatia.dynamicweb;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
public @interface ProcessorAnno {
	//名字
	public String value() default "";
	public String requestMethod() default "";
	public String requestEncoding() default "";
	public String responseEncoding() default "";
	public String responseType() default "";
	public boolean allowCORS() default false;
}
