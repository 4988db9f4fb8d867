// Stand-in for android-gif-drawable's GifDrawable: the library decodes GIFs in a native library
// that has no build for the machine the app runs on here. This one shows a GIF's first frame
// through the platform decoder; a file that is no GIF throws IOException, as the library's does.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        super(null, firstFrame(file));
    }

    private static Bitmap firstFrame(File file) throws IOException {
        byte[] header = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(header) != 4 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F' || header[3] != '8') {
                throw new IOException("not a GIF: " + file);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("unreadable GIF: " + file);
        }
        return bitmap;
    }
}
