/*
 * Registers two routes with the given Router, one to an activity class and one to a fragment class
 * under a nested path.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_cd834d5834ecad80428ef3f54717d930() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/reward", "com.sysato.comic.activity.RewardActivity", false)
    store.register("manga", "app", "/reward/list/fragment", "com.sysato.comic.apps.fragments.reward.RewardFragment", false)
  }
}
