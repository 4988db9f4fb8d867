package com.sysato.comic.apps

/**
 * An activity that hosts the web page fragment and is told once the fragment's activity is created.
 */
interface WebContainerActivity {
    fun onWebFragmentCreated()
}
