/*
 * Maps five keys to PlayListActivity. These are the fixed /player path, read and readEpisode
 * patterns that start with the literal segment 2, and two videos patterns.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_83b7aa93fd1a45ff36a8148ca4b681a : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/player","com.sysato.comic.apps.PlayListActivity", false)
        store.register("truecolor.manga","read","/2/{detail_id}","com.sysato.comic.apps.PlayListActivity", false)
        store.register("truecolor.manga","readEpisode","/2/{detail_id}/{extra_episode_id}","com.sysato.comic.apps.PlayListActivity", false)
        // The videos patterns carry no literal 2 segment. They take {detail_id} with or without
        // {extra_episode_id}.
        store.register("truecolor.manga","videos","/{detail_id}/{extra_episode_id}","com.sysato.comic.apps.PlayListActivity", false)
        store.register("truecolor.manga","videos","/{detail_id}","com.sysato.comic.apps.PlayListActivity", false)   }
}
