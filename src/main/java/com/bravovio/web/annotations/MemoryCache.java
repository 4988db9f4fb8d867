package com.bravovio.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A result of this class is kept in memory by request and served again until it is
 * invalid_time seconds old (0: until the process ends or the request asks for a refresh).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MemoryCache {
    int invalid_time() default 0;
}
