/*
 * Resolves a router string to a target class and builds a Fragment of that class, returning null
 * when resolving fails or yields no class.
 */
package app.dock

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.router.RouterFacade

object FragmentRouter {
    fun createFragment(context: Context, fm: FragmentManager, router: String, bundle: Bundle?): Fragment? {
        val result =  RouterFacade.resolve(context.applicationContext, router)
        return if (result.isSuccess && result.targetClass!=null ) {
            // Instantiation goes through the manager's fragmentFactory, so a custom factory set on
            // fm builds the instance; a null bundle leaves arguments null.
            fm.fragmentFactory.instantiate(context.classLoader, result.targetClass!!.name).also {
                it.arguments = bundle
            }

        } else {
            null
        }
    }
}
