/*
 * Builds the HTTP endpoint URLs for video scripts, feed lists and tracking, all from one mutable
 * host string shared by the three builders.
 */
package com.sysato.comic.config;

public class ApiUrls {
	private static String host = "comicapp.example";

	/**
	 * Not synchronized, and it changes every URL built afterwards.
	 */
	public static void setHost(String newHost) {
		host = newHost;
	}

	public static String getMp4ScriptUrl(String videoId) {
		return String.format(
				"http://kankan.%s/video_kankan_tags/v2/api/%s/mp4Script.json",
				host, videoId);
	}

	public static String getFeedsUrl() {
		return String.format("http://kankan.%s/video_kankan_tags/v2/api/feeds/list.json", host);
	}

	public static String getTrackUrl() {
		return String.format("http://kankan.%s/video_kankan_tags/v2/api/helper/track.json", host);
	}
}
