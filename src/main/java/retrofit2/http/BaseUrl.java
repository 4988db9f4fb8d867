/*
 * Runtime-retained annotation for type declarations that supplies a base URL and a flag for HTTPS
 * support, readable by reflection.
 */
package retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为接口指定 BaseUrl
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {

    boolean supportHttps() default true;

    String url() default "";

}
