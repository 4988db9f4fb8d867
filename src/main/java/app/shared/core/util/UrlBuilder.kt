/*
 * Turns a URL string into a Uri by parsing it as is.
 */
package app.shared.core.util

import android.content.Context
import android.net.Uri

object UrlBuilder {
    fun build(context: Context, url: String): Uri = Uri.parse(url)
}
