package com.bravovio.pushmessage;

public final class R {
	public static final class drawable {
		public static final int notify_icon = 0x7f0202b1;
	}
}
