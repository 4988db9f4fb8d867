/*
 * Registers route entries on an app.router Router. Each entry maps three string keys to a fully
 * qualified class name given as a plain string, so renaming a target class is not caught at
 * compile time. The trailing flag is false on every entry.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_14431328b32557125744655050ac268b : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/community/personCenter","com.sysato.comic.apps.fragments.person.PersonCenterPostFragment", false)
        store.register("manga","app","/community/agreement","com.sysato.comic.community.CommunityAgreementActivity", false)
        store.register("manga","app","/community/newSendPosts","com.sysato.comic.community.NewSendPostsActivity", false)
        // This is the only entry here whose second key is community rather than app.
        store.register("manga","community","/report","com.sysato.comic.report.ReportActivity", false)
        store.register("manga","app","/community","com.sysato.community.CommunityFragment", false)
        store.register("manga","app","/community/searchResultPost","com.sysato.comic.apps.fragments.search.SearchResultPostFragment", false)
        // The target class sits in a com.bravovio package, unlike the others, which are in
        // com.sysato packages.
        store.register("manga","app","/photo","com.bravovio.community.activity.PhotoActivity", false)   }
}
