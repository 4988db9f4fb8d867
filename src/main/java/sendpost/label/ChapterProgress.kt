/*
 * Plain mutable holder of three Long values and an Int list.
 */
package sendpost.label

class ChapterProgress {
    var firstSeen: Long = 0
    var lastSeen: Long = 0
    var elapsed: Long = 0
    var items: ArrayList<Int> = ArrayList()
}
