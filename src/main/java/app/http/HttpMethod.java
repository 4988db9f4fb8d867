/*
 * Runtime-retained annotation with a required method string, an optional path, and a hasBody flag
 * that defaults to false.
 */
package app.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HttpMethod {
    boolean hasBody() default false;

    String method();

    String path() default "";
}
