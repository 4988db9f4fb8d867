/*
 * A script string is run by native code, which returns a long handle. queryScript turns that
 * handle into a ScriptResult of URLs, millisecond durations and extra data, and the ScriptResult
 * then owns the handle. resolveScript loads the library and tries the non-legacy mode first, then
 * the legacy mode. LoadScriptTask does the same work on the "script" queue and releases the result
 * unless the callback keeps it. The class lock is shared by releaseScript and fetchSegmentUrl.
 */
package com.bravovio.script;

import task.ManagedTask;
import task.TaskQueues;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Loads the native library lazily and turns script results into ScriptResult objects. Native
 * handles are closed either on the "script" task queue or by fetchSegmentUrl.
 */
public abstract class ScriptLoader
{
	/**
	 * Stays false after a failed load, so every later resolveScript tries loading again.
	 */
	private static boolean libraryLoaded;
	/**
	 * Read on every query, so setUrlOptions affects only queries that start afterwards.
	 */
	private static boolean preferSegments;
	private static boolean preferBackup;

	static ScriptResult fetchScript(String script, boolean allowLegacy) {
		return resolveScript(script, allowLegacy);
	}

	public static void releaseScript(ScriptResult state) {
		if (null != state) {
			// fetchSegmentUrl holds the same lock, so a release waits for a running lookup and the
			// handle is closed exactly once.
			synchronized (ScriptLoader.class) {
				if (!state.busy && 0 != state.handle) {
					// The close is queued on the same "script" queue that runs LoadScriptTask, not
					// done on the calling thread.
					TaskQueues.executeTagged("script", new CloseStateTask(state.handle));
				}
				// Zeroing the handle turns later releases and segment lookups into no-ops, so a
				// second release never queues a second close.
				state.handle = 0;
			}
		}
	}

	private static ScriptResult queryScript(String script, boolean allowLegacy, boolean preferLegacy) {
		// An empty or null script returns null without calling native code.
		if (TextUtils.isEmpty(script)) {
			return null;
		} else {
			ScriptResult result = null;
			long handle = 0;
			try {
				handle = ScriptUtils.nativeDoString(script, preferLegacy);
				if (0 != handle) {
					result = null;
					String[] urls = ScriptUtils.nativeGetUrls(handle, allowLegacy, ScriptLoader.preferSegments, ScriptLoader.preferBackup);
					if (null != urls && urls.length > 0) {
						// first half holds the urls, second half the matching values in seconds
						int count = urls.length / 2;
						result = new ScriptResult(count);
						result.handle = handle;
						for (int i = 0; i < count; ++i) {
							result.urls[i] = urls[i];
							// With six entries, count is 3: entries 0 to 2 are URLs and 3 to 5 are
							// seconds, so "2.5" becomes 2500. With an odd length such as 7, the
							// last entry is never read.
							result.durations[i] = (int) (1000 * parseSeconds(urls[i + count]));
						}
						result.backupUrls = ScriptUtils.nativeGetBackupUrls(handle);
						result.suffix = ScriptUtils.nativeGetSuffix(handle);
						result.headers = ScriptUtils.nativeGetHeaders(handle);
						result.byteSizes = ScriptUtils.nativeGetBytes(handle);
					}
				}
			} catch (Exception | Error e) {
			}
			// The handle is closed here only when no result took ownership of it. An exception
			// thrown after the result was built still returns that result with whatever fields
			// were already filled.
			if (null == result && 0 != handle) {
				try {
					ScriptUtils.nativeCloseState(handle);
				} catch (Exception | Error e) {
				}
			}
			return result;
		}
	}

	public static String getErrorMessage() {
		return ScriptUtils.nativeGetErrorMessage();
	}

	/**
	 * Returns null when the library is not loaded, the handle is 0 or the index is outside urls. A
	 * non-null lookup overwrites urls[index], while a null lookup keeps the old entry.
	 */
	private static synchronized String fetchSegmentUrl(ScriptResult state, int index) {
		String url = null;
		if (libraryLoaded && null != state) {
			long handle = state.handle;
			String[] urls = state.urls;
			if (0 != handle && null != urls && index >= 0 && index < urls.length) {
				state.busy = true;
				url = ScriptUtils.nativeGetSegmentUrl(handle, index);
				if (null != url) {
					state.urls[index] = url;
				}
				state.busy = false;
				// released during the native call: closing the state is left to this method
				if (0 == state.handle) {
					ScriptUtils.nativeCloseState(handle);
				}
			}
		}
		return url;
	}

	public static String getSegmentUrl(ScriptResult state, int index) {
		return fetchSegmentUrl(state, index);
	}

	private static ScriptResult resolveScript(String script, boolean allowLegacy) {
		loadNativeLibrary();
		ScriptResult result = null;
		if (libraryLoaded) {
			// The legacy mode is tried only when the first attempt gives no result, so a script
			// may run natively twice.
			result = queryScript(script, allowLegacy, false);
			if (null == result) {
				result = queryScript(script, allowLegacy, true);
			}
		}
		return result;
	}

	public static void loadScriptAsync(String script, boolean allowLegacy, ScriptCallback callback, Bundle extra) {
		// Returns at once, and the callback runs later on the "script" queue thread.
		TaskQueues.executeTagged("script", new LoadScriptTask(script, allowLegacy, callback, extra));
	}

	private static void loadNativeLibrary() {
		if (!libraryLoaded) {
			try {
				// A missing library is swallowed here, and callers see it only as a null result.
				System.loadLibrary("site");
				libraryLoaded = true;
			} catch (UnsatisfiedLinkError ignored) {
			}
		}
	}

	private static double parseSeconds(String second) {
		// A null or unparsable value gives 0, which becomes a duration of 0.
		double result = 0;
		if (null != second) {
			try {
				result = Double.parseDouble(second);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * set url options
	 */
	public static void setUrlOptions(boolean preferBackup, boolean preferSegments) {
		// These are static fields, so the options apply to every caller's later queries.
		ScriptLoader.preferBackup = preferBackup;
		ScriptLoader.preferSegments = preferSegments;
	}

	public static class CloseStateTask extends ManagedTask
	{
		private long handle;

		public CloseStateTask(long handle) {
			super();
			this.handle = handle;
		}

		@Override
		protected void runTask() {
			// Runs on the "script" queue and frees the native state for the handle captured when
			// the task was built.
			ScriptUtils.nativeCloseState(this.handle);
		}
	}

	public static class LoadScriptTask extends ManagedTask
	{
		private String script;
		private boolean allowLegacy;
		private ScriptCallback callback;
		private Bundle extras;

		public LoadScriptTask(String script, boolean allowLegacy, ScriptCallback callback, Bundle extras) {
			super();
			this.script = script;
			this.allowLegacy = allowLegacy;
			this.callback = callback;
			this.extras = extras;
		}

		@Override
		protected void runTask() {
			ScriptResult state = ScriptLoader
					.fetchScript(this.script,
							this.allowLegacy);
			// A result with no URLs is passed on as null.
			if (null == state || null == state.urls || state.urls.length <= 0) {
				state = null;
			}
			synchronized (this) {
				// A callback that returns true keeps the result and becomes responsible for
				// releasing it. With no callback, or a false return, the result is released here.
				if (null == this.callback || !this.callback
						.onResult(state, this.extras)) {
					ScriptLoader.releaseScript(state);
				}
			}
		}
	}
}
