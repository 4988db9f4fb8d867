/*
 * Reads and writes player settings in one named preference group through PreferenceStore. Each
 * accessor reads a single key with a fixed default, 0 for ints and false for booleans. An unset
 * key therefore means decoder 0, LOOP_FILTER_AUTO and PIXEL_FORMAT_AUTO. Only the definition has a
 * setter here.
 */
package com.bravovio.player;

import app.prefs.PreferenceStore;

public class PlayerPreferences {

    public static final String PREFERENCE_NAME = "truecolor_player_preference";
    public static final String KEY_DEFINITION = "player_definition";
    public static final String KEY_ENABLE_GAPLESS = "player_gapless";
    public static final String KEY_DECODER = "player_decoder";
    public static final String KEY_LOOP_FILTER = "player_loop_filter";
    public static final String KEY_SOFT_HIGH_PERFORMANCE = "player_soft_high_performance";
    public static final String KEY_OPENSL_ES_PREFERENCE = "player_opensl_es_preference";
    public static final String KEY_PIXEL_FORMAT = "player_pixel_format";

    /**
     * Only this decoder value enables MediaCodec in IjkMediaPlayerWrapper.
     */
    public static final int DECODER_HARDWARE = 2;

    /**
     * Stored ordinals; IjkMediaPlayerWrapper maps each one to an AVDiscard level for
     * skip_loop_filter.
     */
    public static final int LOOP_FILTER_AUTO = 0;
    public static final int LOOP_FILTER_NONE = 1;
    public static final int LOOP_FILTER_NONREF = 2;
    public static final int LOOP_FILTER_BIDIR = 3;
    public static final int LOOP_FILTER_NONKEY = 4;
    public static final int LOOP_FILTER_ALL = 5;

    /**
     * Stored ordinals; IjkMediaPlayerWrapper maps AUTO and RGBA to RV32, RGB to RV16 and YV12 to
     * YV12 overlays.
     */
    public static final int PIXEL_FORMAT_AUTO = 0;
    public static final int PIXEL_FORMAT_RGB = 1;
    public static final int PIXEL_FORMAT_RGBA = 2;
    public static final int PIXEL_FORMAT_YV12 = 3;

    public static void setDefinition(int definition) {
        PreferenceStore.putInt(PREFERENCE_NAME, KEY_DEFINITION, definition);
    }

    public static int getDefinition() {
        return PreferenceStore.getInt(PREFERENCE_NAME, KEY_DEFINITION, 0);
    }

    public static boolean isGaplessEnabled() {
        return PreferenceStore.getBoolean(PREFERENCE_NAME, KEY_ENABLE_GAPLESS, false);
    }

    public static int getDecoder() {
        return PreferenceStore.getInt(PREFERENCE_NAME, KEY_DECODER, 0);
    }

    public static boolean isHardwareDecoder() {
        // Counts both DECODER_HARDWARE (2) and the unnamed value 3 as hardware; the default 0 and
        // any other value give false.
        switch (getDecoder()) {
            case DECODER_HARDWARE:
            case 3:
                return true;
        }
        return false;
    }

    public static int getLoopFilter() {
        return PreferenceStore.getInt(PREFERENCE_NAME, KEY_LOOP_FILTER, 0);
    }

    public static int getPixelFormat() {
        return PreferenceStore.getInt(PREFERENCE_NAME, KEY_PIXEL_FORMAT, 0);
    }

    public static boolean isSoftHighPerformance() {
        return PreferenceStore.getBoolean(PREFERENCE_NAME, KEY_SOFT_HIGH_PERFORMANCE, false);
    }

    public static boolean isOpenSlEsEnabled() {
        return PreferenceStore.getBoolean(PREFERENCE_NAME, KEY_OPENSL_ES_PREFERENCE, false);
    }
}
