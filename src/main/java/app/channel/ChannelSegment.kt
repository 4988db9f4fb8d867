/*
 * Stores one segment of a buffered channel's cells in an AtomicReferenceArray with two slots per
 * cell: the element at index*2 and its state at index*2+1. Callers read and change states through
 * getState, casState and getAndSetState, and null elements once a cell is done. o moves a cell in
 * state f1_2 or Interrupted to DONE or CANCELLED, clears its element and notifies the channel.
 */
package app.channel

import E8.f1_2
import J8.C_2
import J8.x_2
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

class ChannelSegment<E>(id: Long, prev: ChannelSegment<E?>?, channel: BufferedChannel<E?>?, pointers: Int) :
    C_2<ChannelSegment<E?>?>(
        id,
        prev,
        pointers
    ) {

    private val channel: BufferedChannel<E?>? = channel

    /**
     * Sized for SEGMENT_SIZE cells; for cell 3, the element sits at slot 6 and the state at slot
     * 7.
     */
    private val data = AtomicReferenceArray<Any?>(ChannelConstants.SEGMENT_SIZE * 2)

    override fun n(): Int {
        return ChannelConstants.SEGMENT_SIZE
    }

    override fun o(index: Int, cause: Throwable?, context: CoroutineContext) {
        // index 超出 SEGMENT_SIZE 时减去偏移，并在清理后回调未送达的元素
        var i = index
        // An index of SEGMENT_SIZE + 3 targets cell 3 and takes the DONE path with
        // undelivered-element handling. A plain 3 takes CANCELLED and expandBuffer instead.
        val cellIndex = i >= ChannelConstants.SEGMENT_SIZE
        if (cellIndex) {
            i -= ChannelConstants.SEGMENT_SIZE
        }
        // The element is read before the loop, so the handler still gets it after clearState has
        // nulled the slot.
        val element: E? = getElement(i)
        while (true) {
            val state = getState(i)
            when (state) {
                is f1_2, is Interrupted -> {
                    // A failed CAS means another thread changed the state. The loop then re-reads
                    // it and takes the branch for the new state.
                    if (this.casState(
                            i,
                            state,
                            if (cellIndex)
                                ChannelConstants.DONE
                            else
                                ChannelConstants.CANCELLED
                        )
                    ) {
                        clearState(i)
                        notifyIndex(i, !cellIndex)
                        if (cellIndex) {
                            requireChannel().onUndeliveredElement?.let {
                                x_2.b(
                                    it,
                                    element,
                                    context
                                )
                            }
                        }
                        return
                    }
                }
                // The state is already terminal, so only the element is cleared and, for shifted
                // indexes, given to the handler. No notifyIndex call is made.
                ChannelConstants.DONE, ChannelConstants.CANCELLED -> {
                    clearState(i)
                    if (cellIndex) {
                        requireChannel().onUndeliveredElement?.let {
                            x_2.b(
                                it,
                                element,
                                context
                            )
                        }
                    }
                    return
                }
                ChannelConstants.RECEIVED, ChannelConstants.BUFFERED -> return
                ChannelConstants.CLOSED -> return
                // These states are spun on until another thread replaces them.
                ChannelConstants.RESUMED, ChannelConstants.REFUSED -> continue
                else -> error("unexpected state: $state")
            }
        }
    }

    private fun setCellLazy(index: Int, value: Any?) {
        // lazySet writes without a full fence, so other threads may see the value later than with
        // set.
        data.lazySet(index * 2, value)
    }

    fun setElementLazy(index: Int, value: E?) {
        setCellLazy(index, value)
    }

    fun setElement(index: Int, value: E?) {
        val cellIndex = index * 2
        data[cellIndex] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun getElement(index: Int): E? {
        return data[index * 2] as E?
    }

    fun retrieveElement(index: Int): E? {
        val element = getElement(index)
        clearState(index)
        return element
    }

    fun getState(index: Int): Any? {
        return data[index * 2 + 1]
    }

    fun casState(index: Int, from: Any?, to: Any?): Boolean {
        val cellIndex = index * 2 + 1
        return data.compareAndSet(cellIndex, from, to)
    }

    fun getAndSetState(index: Int, value: Any?): Any? {
        return data.getAndSet(index * 2 + 1, value)
    }

    fun requireChannel(): BufferedChannel<E?> {
        return channel!!
    }

    /**
     * Writes null to the element slot (index*2) and leaves the state slot unchanged.
     */
    fun clearState(index: Int) {
        setCellLazy(index, null)
    }

    /**
     * With v of 2 and index 5, the channel is told position 2*SEGMENT_SIZE+5. p is called in both
     * cases.
     */
    fun notifyIndex(index: Int, onSlotCleaned: Boolean) {
        if (onSlotCleaned) {
            val i = v * ChannelConstants.SEGMENT_SIZE + index
            requireChannel().expandBuffer(i)
        }
        p()
    }
}
