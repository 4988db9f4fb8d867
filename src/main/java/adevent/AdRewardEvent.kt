package adevent

/**
 * Posted when a watched ad earns its reward: the episode and the page it was shown for (-1 when none).
 */
class AdRewardEvent(val episodeId: Int, val pageIndex: Int)
