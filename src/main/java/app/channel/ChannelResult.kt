/*
 * Holds a channel operation outcome in one field. The holder is either the value itself, the
 * shared FAILURE marker, or a Closed object carrying an optional cause.
 */
package app.channel

@JvmInline
value class ChannelResult<out T>(private val holder: Any?) {

    val isSuccess: Boolean get() = holder !is Failed

    val isFailure: Boolean get() = holder is Closed

    @Suppress("UNCHECKED_CAST")
    fun getOrNull(): T? = if (holder !is Failed) holder as T else null

    fun exceptionOrNull(): Throwable? = (holder as? Closed)?.cause

    public override fun toString(): String = if (holder is Closed) holder.toString() else "Value($holder)"

    open class Failed {
        override fun toString(): String = "Failed"
    }

    companion object {

        fun <E> success(value: E): ChannelResult<E> =
            ChannelResult(value)

        @Suppress("UNCHECKED_CAST")
        private val FAILURE = Failed()

        fun <E> closed(cause: Throwable?): ChannelResult<E> =
            ChannelResult(Closed(cause))

        fun <E> getFailure(): ChannelResult<E> =
            ChannelResult(FAILURE)
    }

    class Closed(@JvmField val cause: Throwable?) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * A null cause hashes to 0 through Kotlin's nullable hashCode, which is consistent with
         * equals on null causes.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }
}
