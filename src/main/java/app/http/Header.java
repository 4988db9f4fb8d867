/*
 * Runtime-retained annotation carrying one optional value string, readable through reflection.
 */
package app.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
    String value() default "";
}
