/* Stand-in for ExoPlayer 2 (not served by the package registry here): a type the player's listener names; the stand-in hands none out. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
