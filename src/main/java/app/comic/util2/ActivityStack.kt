/*
 * Keeps activity ids newest-first in a list: a push inserts at the front and a removal drops the
 * first equal id, so the current id is the latest one still present.
 */
package app.comic.util2

object ActivityStack {

    /**
     * 存储当前Activity的id列表。
     */
    private val activityIds = ArrayList<Int>()


    private fun logLifecycle(message: String) {
    }


    /**
     * An empty list yields -1.
     */
    fun getCurrentActivityId(): Int =
        if (activityIds.size > 0) activityIds[0] else -1

    /**
     * 添加当前activity的id到头部。
     */
    fun pushActivity(event: Int) {
        activityIds.add(0, event)
        logLifecycle("onCreate")
    }

    fun removeActivity(event: Int) {
        val index = activityIds.indexOf(event)
        if (index >= 0) {
            activityIds.removeAt(index)
        }
        logLifecycle("onDestroy")
    }
}
