/*
 * Registers detail routes. Manga entries under the detail key go to the info fragment, three
 * episode list fragments and an edit dialog. The fixed manga app /detail path, plus the cartoon,
 * book and soundFiction patterns, all go to DetailActivity.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","detail","/detailInfo","com.sysato.comic.detail.detailinfo.DetailInfoFragment", false)
        store.register("manga","app","/detail","com.sysato.comic.apps.DetailActivity", false)
        // Cartoon, book and soundFiction are each registered twice: once with {detail_id} alone
        // and once with a trailing {placeholder} segment. This way both one-segment and
        // two-segment paths are mapped to DetailActivity.
        store.register("truecolor.manga","cartoon","/{detail_id}/{placeholder}","com.sysato.comic.apps.DetailActivity", false)
        store.register("truecolor.manga","cartoon","/{detail_id}","com.sysato.comic.apps.DetailActivity", false)
        store.register("truecolor.manga","book","/{detail_id}/{placeholder}","com.sysato.comic.apps.DetailActivity", false)
        store.register("truecolor.manga","book","/{detail_id}","com.sysato.comic.apps.DetailActivity", false)
        // SoundFiction also has a three-segment pattern, registered to AudioBookActivity in
        // another init.
        store.register("truecolor.manga","soundFiction","/{detail_id}/{placeholder}","com.sysato.comic.apps.DetailActivity", false)
        store.register("truecolor.manga","soundFiction","/{detail_id}","com.sysato.comic.apps.DetailActivity", false)
        // The three episode list fragments differ only in the last literal path segment and the
        // class they name.
        store.register("manga","detail","/episodeButtonList","com.sysato.comic.apps.fragments.detail.EpisodeButtonListFragment", false)
        store.register("manga","detail","/episodePosterList","com.sysato.comic.apps.fragments.detail.EpisodePosterListFragment", false)
        store.register("manga","detail","/episodeTitleList","com.sysato.comic.apps.fragments.detail.EpisodeTitleListFragment", false)
        store.register("manga","detail","/editDialog","com.sysato.comic.layouts.dialog.DetailEditDialogFragment", false)   }
}
