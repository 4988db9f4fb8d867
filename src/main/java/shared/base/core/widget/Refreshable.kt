package shared.base.core.widget

/** A tab page that loads its content again when asked. */
interface Refreshable {
    fun refresh()
}
