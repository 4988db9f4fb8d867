/*
 * Runtime-retained annotation with an encoding that defaults to "binary" and an optional value
 * string.
 */
package app.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Serialized {
    String encoding() default "binary";

    String value() default "";
}
