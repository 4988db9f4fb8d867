/*
 * Carries no fields; @Keep keeps the class from code shrinking.
 */
package com.sysato.comic.apps.book.event

import androidx.annotation.Keep

@Keep
class PageRecyclerScrollIdleEvent
