/*
 * Registers three routes under the manga and local keys. The reader path carries an {md5}
 * placeholder segment, while the child and edit paths take none.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_2f0b6c061a0d5ad5e4e1a9b0d9023e5 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","local","/child","com.sysato.comic.local.bookcase.LocalChildFragment", false)
        store.register("manga","local","/edit","com.sysato.comic.local.edit.LocalEditActivity", false)
        store.register("manga","local","/reader/{md5}","com.sysato.comic.local.reader.LocalReaderActivity", false)   }
}
