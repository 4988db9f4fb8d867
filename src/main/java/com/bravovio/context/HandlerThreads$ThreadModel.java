/*
 * Marker annotation kept only in source, with no members or runtime effect.
 */
package com.bravovio.context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HandlerThreads$ThreadModel {
}
