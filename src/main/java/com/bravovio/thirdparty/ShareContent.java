/*
 * Mutable bag of share fields, handed unchanged from ThirdPartyManager.share to a provider's share
 * method.
 */
package com.bravovio.thirdparty;

import android.graphics.Bitmap;

public class ShareContent {
	public int type = 0;
	public int level = 1;
	public String title;
	public String description;
	public String text;
	public Bitmap image;
	public String imageUrl;
	public String url;
}
