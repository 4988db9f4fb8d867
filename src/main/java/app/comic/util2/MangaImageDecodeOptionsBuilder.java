/*
 * Builder that carries a ResizeOptions through to the decode options; its build returns
 * MangaImageDecodeOptions instead of the base type.
 */
package app.comic.util2;

import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;

public class MangaImageDecodeOptionsBuilder extends ImageDecodeOptionsBuilder {
    private ResizeOptions resizeOptions;

    @Override
    public MangaImageDecodeOptions build() {
        return new MangaImageDecodeOptions(this);
    }

    public ResizeOptions getResizeOptions() {
        return this.resizeOptions;
    }

    public MangaImageDecodeOptionsBuilder setResizeOptions(ResizeOptions resizeOptions1) {
        this.resizeOptions = resizeOptions1;
        // The cast keeps chained calls typed as this builder.
        return (MangaImageDecodeOptionsBuilder) getThis();
    }
}
