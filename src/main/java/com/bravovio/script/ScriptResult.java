/*
 * Holds a script's URL results plus a native handle and busy flag, both reset by either
 * constructor.
 */
package com.bravovio.script;

public class ScriptResult {
	public String[] urls;
	public int[] durations;
	public String[][] backupUrls;
	public int[] byteSizes;
	public String suffix;
	public String[] headers;
	
	public long handle;
	public boolean busy;
	
	public ScriptResult(int size) {
		// A size of 0 or less leaves urls and durations null.
		if (size > 0) {
			urls = new String[size];
			durations = new int[size];
		}
		
		handle = 0;
		busy = false;
	}
	
	public ScriptResult() {
		handle = 0;
		busy = false;
	}
}
