/*
 * Sends twenty keys to MainActivity: the fixed manga app /main path plus nineteen truecolor.manga
 * entries. Those entries cover home, category, history, favorite, download, forum, square and
 * mymanga. Every entry names the same class string, so renaming MainActivity means updating all
 * twenty strings.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_b14bcd988ea3f6d7dc27c9618ede9364 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/main","com.sysato.comic.main.MainActivity", false)
        // Home is registered both with an empty path and with a single {id} placeholder.
        store.register("truecolor.manga","home","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","home","/{id}","com.sysato.comic.main.MainActivity", false)
        // Category takes two placeholders, {sub_channel_id} then {channel_id}, and also has an
        // empty-path entry below.
        store.register("truecolor.manga","category","/{sub_channel_id}/{channel_id}","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","category","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","history","","com.sysato.comic.main.MainActivity", false)
        // History, favorite and download each repeat the same three forms: an empty path, the
        // literal /shortcut and a {position} placeholder.
        store.register("truecolor.manga","history","/shortcut","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","history","/{position}","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","favorite","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","favorite","/shortcut","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","favorite","/{position}","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","download","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","download","/shortcut","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","download","/{position}","com.sysato.comic.main.MainActivity", false)
        // Forum has only the empty path. Square adds three literal subpaths, follow, recommend and
        // shortvideo. Mymanga again has only the empty path.
        store.register("truecolor.manga","forum","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","square","","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","square","/follow","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","square","/recommend","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","square","/shortvideo","com.sysato.comic.main.MainActivity", false)
        store.register("truecolor.manga","mymanga","","com.sysato.comic.main.MainActivity", false)   }
}
