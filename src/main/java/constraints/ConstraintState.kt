/*
 * Result of a constraint check: either Satisfied, or ConstraintsNotMet carrying an Int reason.
 */
package constraints

sealed class ConstraintState {
    object Satisfied : ConstraintState()

    data class ConstraintsNotMet(val reason: Int): ConstraintState()
}
