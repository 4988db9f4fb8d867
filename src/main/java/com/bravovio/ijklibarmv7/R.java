package com.bravovio.ijklibarmv7;

public final class R {
    public static final class string {
        public static final int ijkplayer_dummy = 0x7f0901d0;
    }
}
