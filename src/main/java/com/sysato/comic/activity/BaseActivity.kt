package com.sysato.comic.activity

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

/**
 * The base of the older screens: the app's BaseActivity with the toolbar helpers they call.
 */
abstract class BaseActivity : com.sysato.comic.apps.BaseActivity() {
    private var toolbar: Toolbar? = null

    /** Makes the layout's toolbar the action bar, with the back arrow when showBack. */
    protected fun initToolbar(toolbar: Toolbar, showBack: Boolean) {
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    /** The action bar shows no title of its own: the screen's layout shows it. */
    protected fun initActionBar() {
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /** Tints the toolbar's back arrow and menu icon with a colour resource. */
    protected fun setToolbarTint(colorRes: Int) {
        val color = ContextCompat.getColor(this, colorRes)
        toolbar?.navigationIcon?.setTint(color)
        toolbar?.overflowIcon?.setTint(color)
    }

    /** Leaves the screen, as the back arrow does. */
    protected fun goBack() {
        finish()
    }
}
