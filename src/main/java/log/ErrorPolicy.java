/*
 * Two constants naming error-handling policies: discard on error or recover from it.
 */
package log;

public enum ErrorPolicy {
	OnErrorDiscard, OnErrorRecover
}
