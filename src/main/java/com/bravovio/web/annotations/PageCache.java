package com.bravovio.web.annotations;

import com.bravovio.web.PagingMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A paged result: the items of its {@link PageData} field are gathered page by page, and a
 * load-more request asks for the page after the last one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageCache {
    PagingMode paging_mode() default PagingMode.PAGING;
}
