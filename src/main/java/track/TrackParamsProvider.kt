package track

/**
 * The name and SPM id a page is tracked under; enable() is false for a page that is not tracked.
 */
interface TrackParamsProvider {
    fun getPageName(): String

    fun getSpm(): String

    fun enable(): Boolean
}
