package com.sysato.comic.activity

/**
 * The older pages with a title bar (MyPostsActivity): TitleBarActivity's bar, whose title is set
 * before setContentView.
 */
abstract class PageBaseActivity : TitleBarActivity() {
    protected fun setPageTitle(titleRes: Int) {
        setTitleRes(titleRes)
    }
}
