package app.result

/**
 * What a list screen shows for a request: loading, its data, an empty list, the end of the list,
 * or that the request failed or was cut short.
 */
sealed class Action {
    class Loading : Action()

    data class SuccessState(val data: Any?) : Action()

    class EmptyState : Action()

    /** Empty after a load that already showed items (a later page brought none). */
    class EmptyState2 : Action()

    class FinishedState : Action()

    class DoneState : Action()

    class ErrorState : Action()

    class Cancelled(val value: Any? = null) : Action()
}
