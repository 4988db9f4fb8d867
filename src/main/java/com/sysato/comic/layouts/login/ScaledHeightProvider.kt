/*
 * Returns LoginView.screenHeight scaled by 1.333 and truncated, e.g. 1000 becomes 1333.
 */
package com.sysato.comic.layouts.login

internal class ScaledHeightProvider(private val view: LoginView) : () -> Int {
    override fun invoke(): Int {
        val screens = LoginView.screenHeight(view)
        return (screens * 1.333f).toInt()
    }
}
