/*
 * Checks for and publishes dynamic home-screen shortcuts through ShortcutManagerCompat, one per
 * product id. The id is also the shortcut's label, and the shortcut opens the link with a VIEW
 * intent.
 */
package com.bravovio.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts that a web page asks for (`_addShortcut`): one per product id, opening the
 * given link.
 */
final class LoginPromptItem {

	private LoginPromptItem() {
	}

	static boolean hasShortcut(Context context, String productId) {
		for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(context)) {
			// Only dynamic shortcuts are searched, and the id has to match exactly.
			if (shortcut.getId().equals(productId)) {
				return true;
			}
		}
		return false;
	}

	static void addShortcut(Context context, String productId, Bitmap icon, String link) {
		ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, productId)
				.setShortLabel(productId)
				.setIcon(IconCompat.createWithBitmap(icon))
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
				.build();
		// Pushing a shortcut whose id already exists updates it instead of adding a second one.
		ShortcutManagerCompat.pushDynamicShortcut(context, shortcut);
	}
}
