/*
 * Declares the native entry points behind ScriptLoader. nativeDoString returns a long handle that
 * the other calls take, until nativeCloseState frees it.
 */
package com.bravovio.script;

abstract class ScriptUtils
{
	static native String nativeGetErrorMessage();

	static native String[] nativeGetHeaders(long ptr);

	static native long nativeDoString(String script, boolean flag);

	static native String[] nativeGetUrls(long state, boolean allowLegacy, boolean preferSegments, boolean preferBackup);

	static native String[][] nativeGetBackupUrls(long state);

	static native String nativeGetSuffix(long state);

	static native int[] nativeGetBytes(long state);

	static native String nativeGetSegmentUrl(long state, int index);

	static native void nativeCloseState(long ptr);
}
