package com.bravovio.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Links in a web page that lead to audio files or media streams: QxWebView hands them to the
 * system's player instead of loading them as pages.
 */
final class AudioFavoriteDao {

	private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg"};
	private static final String[] STREAM_SCHEMES = {"rtsp", "rtmp", "mms"};

	private AudioFavoriteDao() {
	}

	static boolean isAudioUrl(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		path = path.toLowerCase(Locale.US);
		for (String extension : AUDIO_EXTENSIONS) {
			if (path.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	static boolean isStreamUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		for (String streamScheme : STREAM_SCHEMES) {
			if (streamScheme.equalsIgnoreCase(scheme)) {
				return true;
			}
		}
		return false;
	}

	static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), isAudioUrl(url) ? "audio/*" : "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no player on the device: the link stays unopened
		}
	}
}
