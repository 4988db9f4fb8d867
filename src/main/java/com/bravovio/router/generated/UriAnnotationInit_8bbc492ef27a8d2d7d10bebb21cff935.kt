/*
 * Maps four keys to AudioBookActivity: the fixed /audio path, read and readEpisode patterns that
 * begin with the literal segment 4, and a soundFiction pattern with three placeholders.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_8bbc492ef27a8d2d7d10bebb21cff935 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/audio","com.sysato.comic.activity.AudioBookActivity", false)
        store.register("truecolor.manga","read","/4/{cartoon_id}","com.sysato.comic.activity.AudioBookActivity", false)
        store.register("truecolor.manga","readEpisode","/4/{cartoon_id}/{episode_index}","com.sysato.comic.activity.AudioBookActivity", false)
        // The last segment is spelled {place_holder} here. The soundFiction entries for
        // DetailActivity use {placeholder}.
        store.register("truecolor.manga","soundFiction","/{cartoon_id}/{episode_index}/{place_holder}","com.sysato.comic.activity.AudioBookActivity", false)   }
}
