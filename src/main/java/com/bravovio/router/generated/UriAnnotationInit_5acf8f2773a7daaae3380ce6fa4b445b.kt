/*
 * Maps three keys to ReadActivity: the fixed /comic/read path, plus read and readEpisode patterns.
 * In both patterns the literal first segment 1 precedes {detail_id}, and for readEpisode also
 * {episode_index}.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_5acf8f2773a7daaae3380ce6fa4b445b : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/comic/read","com.sysato.comic.activity.ReadActivity", false)
        store.register("truecolor.manga","read","/1/{detail_id}","com.sysato.comic.activity.ReadActivity", false)
        store.register("truecolor.manga","readEpisode","/1/{detail_id}/{episode_index}","com.sysato.comic.activity.ReadActivity", false)   }
}
