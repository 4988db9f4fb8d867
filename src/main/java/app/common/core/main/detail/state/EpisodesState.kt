package app.common.core.main.detail.state

import media.ake.showfun.recycler.LoadState

/**
 * A load of a range of episodes for the detail row at [position]; [payload] is how far it is,
 * handed to that row's partial rebind.
 */
data class EpisodesState(val payload: LoadState<Any>, val position: Int)
