package com.sysato.comic.apps

import android.os.Bundle

/**
 * The name a page is reported under and the extras that go with it.
 */
interface PageInfoProvider {
    fun getPageName(): String

    fun getPageExtras(): Bundle
}
