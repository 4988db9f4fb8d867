package com.torvanix.banner;

public final class BuildConfig {
}
