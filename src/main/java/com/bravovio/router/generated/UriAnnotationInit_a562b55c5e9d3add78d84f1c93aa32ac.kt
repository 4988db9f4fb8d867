/*
 * Registers favorite-folder and bookcase routes under manga app. The targets mix activities,
 * dialog fragments and BookCaseFragment, each named only by a class string.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_a562b55c5e9d3add78d84f1c93aa32ac : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/favorite/folder/add","com.sysato.comic.activity.FavoriteFolderAddActivity", false)
        store.register("manga","app","/favorite/folder/move","com.sysato.comic.activity.FolderMoveActivity", false)
        store.register("manga","app","/bookcase/manager/favorite","com.sysato.comic.activity.NewFavoriteManagerActivity", false)
        // Both favorite folder dialogs come from the dialog package. /favorite/folder and its
        // /create child map to different classes.
        store.register("manga","app","/favorite/folder/create","com.sysato.comic.dialog.FavoriteFolderCreateDialogFragment", false)
        store.register("manga","app","/favorite/folder","com.sysato.comic.dialog.FavoriteFolderPageDialogFragment", false)
        store.register("manga","app","/bookcase","com.sysato.comic.fragment.BookCaseFragment", false)
        // The bookcase manager paths nest download/episodes under download and add history beside
        // it. Each fixed path is its own entry, so adding a sibling path needs a new register
        // call.
        store.register("manga","app","/bookcase/manager/download/episodes","com.sysato.comic.activity.DownloadEpisodeListActivity", false)
        store.register("manga","app","/bookcase/manager/download","com.sysato.comic.activity.DownloadManagerActivity", false)
        store.register("manga","app","/bookcase/manager/history","com.sysato.comic.activity.HistoryManagerActivity", false)   }
}
