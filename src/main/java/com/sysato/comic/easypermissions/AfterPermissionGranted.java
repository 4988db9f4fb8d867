/*
 * Marks a method with the request code it follows; runtime retention lets reflection find the
 * annotation.
 */
package com.sysato.comic.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * Request code for this method.
     */
    int value();
}
