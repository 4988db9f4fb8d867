/*
 * Empty package-private abstract type with no members of its own.
 */
package cli;

abstract class OptionHelper {
}
