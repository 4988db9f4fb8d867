/*
 * Resolves app URIs either into fragments or into navigation requests. createFragment asks
 * RouterFacade to resolve the URI. On success with a target class, it instantiates that class
 * through the FragmentManager's fragment factory and sets the resolved extras as its arguments.
 * Otherwise it returns a PlaceholderFragment. openUri builds a UriRequest, adds from_spmid when
 * one is given, and routes it.
 */
package app.search

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.nav.RouteResult
import app.nav.UriRequest
import app.navigation.PlaceholderFragment
import app.router.RouterFacade

internal object SearchRouter {
    private fun createFragment(context: Context, manager: FragmentManager, uri: String): Fragment {
        val result: RouteResult = RouterFacade.resolve(context.applicationContext, uri)
        if (result.isSuccess() && result.targetClass != null) {
            // Going through fragmentFactory lets a custom factory installed on the manager
            // construct the fragment.
            return manager.fragmentFactory.instantiate(context.classLoader, result.targetClass!!.name).also {
                it.arguments = result.extras
            }
        }
        return PlaceholderFragment()
    }

    fun createSearchResultFragment(context: Context, fm: FragmentManager, searchWord: String): Fragment {
        // Uri.encode keeps reserved characters inside the text parameter. For example, "a&b"
        // becomes "a%26b" instead of starting a new query parameter.
        return createFragment(context, fm, "manga://app/community/searchResultPost?text=${Uri.encode(searchWord)}")
    }

    fun openUri(context: Context, uri: String, spmid: String?) {
        UriRequest(context, uri).also {
            // A null spmid and an empty one both skip the extra.
            if (!spmid.isNullOrEmpty()) {
                it.withString("from_spmid", spmid)
            }
        }.also {
            RouterFacade.route(it)
        }
    }
}
