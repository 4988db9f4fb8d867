/*
 * Fresco ImageDecodeOptions extended with a ResizeOptions field, created through
 * MangaImageDecodeOptionsBuilder. equals, hashCode and toString all take that field into account.
 */
package app.comic.util2;

import com.facebook.common.internal.Objects;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class MangaImageDecodeOptions extends ImageDecodeOptions {
    /**
     * Instance built with no resize options.
     */
    private static final MangaImageDecodeOptions DEFAULT = newBuilder().build();

    public final ResizeOptions resizeOptions;

    public MangaImageDecodeOptions(MangaImageDecodeOptionsBuilder builder) {
        super(builder);
        this.resizeOptions = builder.getResizeOptions();
    }

    public static MangaImageDecodeOptionsBuilder newBuilder() {
        return new MangaImageDecodeOptionsBuilder();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // The exact-class check means a plain ImageDecodeOptions with the same settings never
        // equals one of these.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MangaImageDecodeOptions that = (MangaImageDecodeOptions) obj;
        if (!Objects.equal(this.resizeOptions, that.resizeOptions)) return false;

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null resizeOptions adds 0, which matches equals treating two nulls as equal.
        result = 31 * result + (this.resizeOptions != null ? this.resizeOptions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MangaImageDecodeOptions{" + toStringHelper().toString() + "}";
    }

    @Override
    protected Objects.ToStringHelper toStringHelper() {
        return super.toStringHelper().add("resizeOptions", this.resizeOptions);
    }
}
