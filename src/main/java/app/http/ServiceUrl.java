/*
 * Runtime-retained annotation with an optional url string and a supportHttps flag that defaults to
 * true.
 */
package app.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceUrl {
    boolean supportHttps() default true;

    String url() default "";
}
