/*
 * Fresco format checker that labels every image as the custom "Manga" format with a jpg extension,
 * reading no header bytes.
 */
package app.comic.util2;

import com.facebook.imageformat.ImageFormat;

public class MangaFormatChecker implements ImageFormat.FormatChecker {
    public static final ImageFormat MANGA_FORMAT = new ImageFormat("Manga", "jpg");


    @Override
    public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
        return MANGA_FORMAT;
    }


    @Override
    public int getHeaderSize() {
        return 0;
    }
}
