/*
 * Five logging levels, ordered by ordinal from debug up to error, then none.
 */
package log;

public enum LogLevel {
	LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
