/*
 * Registers two evaluation routes, both keyed by manga and evaluation. Each carries a {cartoon_id}
 * placeholder after a fixed sendEvaluation or list segment.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_568b0554c36e3946eb503adf14c8f678 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","evaluation","/sendEvaluation/{cartoon_id}","com.sysato.comic.evaluation.SendEvaluationActivity", false)
        store.register("manga","evaluation","/list/{cartoon_id}","com.sysato.comic.evaluation.list.EvaluationListActivity", false)   }
}
