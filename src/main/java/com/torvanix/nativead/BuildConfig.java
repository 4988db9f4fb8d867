package com.torvanix.nativead;

public final class BuildConfig {
}
