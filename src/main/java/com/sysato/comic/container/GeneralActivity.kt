/*
 * Builds a screen around one fragment that it creates from its launch intent, then forwards host
 * events to that fragment. createIntent packs a fragment class and its arguments into one extras
 * bundle. onCreate turns that bundle back into a fragment in the content container, unless the
 * fragment manager has already restored one. The same fragment is kept on fragmentStack. Back
 * presses and the toolbar up arrow consult that stack, so a BackPressHandler can consume them
 * before the activity closes. Menu opening and activity results go to whichever fragment currently
 * occupies the content container.
 */
package com.sysato.comic.container

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

import app.comic.util2.LoadStateListener
import app.comic.util2.PageEventListener
import app.navigation2.RouteLauncher
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.RefreshListener

import page.BackPressHandler

import java.util.LinkedList

/**
 * Hosts a single fragment whose class name comes from the "fragment" extra; the other extras
 * become its arguments. A routed episode list hands an episode picked here on as a
 * PageEventListener (a video's episode opens in the player), and a routed info tab reports its
 * load states as a LoadStateListener, which this host has nothing to show for.
 */
class GeneralActivity : BaseDialogActivity(), PageEventListener, LoadStateListener {
    /**
     * Holds only the content fragment. onCreate clears the stack and pushes exactly one entry, so
     * peek in the back handlers sees that fragment until onDestroy clears it.
     */
    private val fragmentStack = LinkedList<Fragment>()
    /**
     * Read once on first use. The whole bundle, including the "fragment" key itself, becomes the
     * fragment's arguments.
     */
    private val extras: Bundle? by lazy {
        intent.extras
    }

    /**
     * Opening the options menu makes a content fragment that implements RefreshListener refresh
     * before the default menu handling runs.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        supportFragmentManager.findFragmentById(android.R.id.content)?.also {
            if (it is RefreshListener) {
                it.onRefresh()
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fKey = android.R.id.content
        var fragment = supportFragmentManager.findFragmentById(fKey)
        // Null only on a fresh start. After recreation the fragment manager has restored the
        // fragment, so it is not added a second time.
        if (fragment == null) {
            val fragmentClassName = intent.getStringExtra("fragment")
            if (fragmentClassName.isNullOrEmpty()) {
                // A missing or empty "fragment" extra aborts creation with this exception.
                throw NullPointerException("The specified Fragment class name is empty!")
            }
            val fragmentFactory = supportFragmentManager.fragmentFactory
            val classLoader = classLoader
            // loadFragmentClass resolves the name and throws if the class cannot be found or is
            // not a Fragment. The factory then builds the class, through its no-argument
            // constructor unless a custom factory is installed.
            val fragmentClass = FragmentFactory.loadFragmentClass(classLoader, fragmentClassName)
            fragment = fragmentFactory.instantiate(classLoader, fragmentClass.name)
            fragment.arguments = extras
            supportFragmentManager.beginTransaction().add(fKey, fragment).commit()
        }
        // Runs on restore too, so the stack always holds the fragment that was found or created
        // above.
        fragmentStack.clear()
        fragmentStack.push(fragment)
    }

    override fun onDestroy() {
        fragmentStack.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through closeWithAnimation, so the fragment can still consume
        // it.
        return if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are passed on to the content fragment as well, so a fragment that started an
        // activity through this host still receives them.
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val fragment = fragmentStack.peek()
        // A BackPressHandler that returns true has consumed the press and the activity stays open.
        // Otherwise normal back handling runs.
        if (fragment != null && fragment is BackPressHandler && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun closeWithAnimation() {
        val fragment = fragmentStack.peek()
        // Same check as onBackPressed, so the fragment can veto an animated close in the same way.
        if (fragment != null && fragment is BackPressHandler && fragment.onBackPressed()) {
            return
        }
        super.closeWithAnimation()
    }

    /** A video episode picked in a routed episode list: the player opens the work at it. */
    override fun onPageScroll(positionOffset: Int, position: Int, startPosition: Int, positionOffsetPixels: Int) {
        RouteLauncher.launchPlayer(this, positionOffset, position, startPosition, positionOffsetPixels, null)
    }

    /**
     * Page changes need no action here.
     */
    override fun onPageChanged(name: String?, position: Int) {}

    override fun onLoadStart() {}

    override fun onLoadSuccess() {}

    override fun onLoadFailed() {}

    companion object {
        /**
         * Stores the class name under "fragment" and copies fragArgs beside it. onCreate later
         * hands this whole bundle to the fragment as its arguments.
         */
        fun createIntent(context: Context, frag: Class<*>, fragArgs: Bundle): Intent {
            val intent = Intent(context, GeneralActivity::class.java)
            intent.putExtra("fragment", frag.name)
            intent.putExtras(fragArgs)
            return intent
        }
    }
}
