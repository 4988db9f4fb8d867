package media.ake.showfun.state

/**
 * What a page's CommonLayout shows over its content.
 */
enum class PageState {
    Loading, Error, Empty, Success, Hidden
}
