/*
 * Returns the height that LoginView.screenHeight reports for the given view.
 */
package com.sysato.comic.layouts.login

internal class BaseHeightProvider(private val view: LoginView) : () -> Int {
    override fun invoke(): Int {
        val screens = LoginView.screenHeight(view)
        return screens
    }
}
