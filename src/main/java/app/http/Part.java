/*
 * Runtime-retained annotation with a required value name and an encoded flag that defaults to
 * false.
 */
package app.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Part {
    boolean encoded() default false;

    String value();
}
