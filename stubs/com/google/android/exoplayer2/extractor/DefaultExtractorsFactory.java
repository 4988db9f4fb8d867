/* Stand-in for ExoPlayer 2 (not served by the package registry here): the container parsers a source is built with; MediaPlayer parses by itself. */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
