/*
 * Runtime-retained method marker; ThirdPartyManager finds the annotated factory by reflection and
 * calls it with (Activity, index).
 */
package com.bravovio.thirdparty.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ThirdPartyFactory {
	
}
