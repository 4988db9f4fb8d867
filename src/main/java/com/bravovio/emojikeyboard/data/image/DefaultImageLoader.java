/*
 * Turns an image reference string into pixels for an ImageView or into a Drawable. display and
 * loadDrawable both ask SourceType.parse what kind of string it is, then SourceType.resolve strips
 * it to a path or name before the matching loader runs; in the default branch a string of digits
 * is treated as a resource id. Instance methods use the application context kept at construction,
 * while loadDrawable takes its Context as an argument. The content, HTTP and unknown handlers are
 * empty and protected, so nothing is shown for those sources unless a subclass overrides them.
 */
package com.bravovio.emojikeyboard.data.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class DefaultImageLoader implements ImageLoader {
    protected final Context context;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built loader to other
     * threads.
     */
    private static volatile DefaultImageLoader instance;
    /**
     * Also matches the empty string; parseInt("") then throws and is caught, so such input still
     * ends in the fallback path.
     */
    private static volatile Pattern numericPattern = Pattern.compile("[0-9]*");

    /**
     * Lazily creates one shared loader; only the Context from the first call is kept, and later
     * arguments are ignored.
     */
    public static DefaultImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultImageLoader.class) {
                if (instance == null) {
                    instance = new DefaultImageLoader(context);
                }
            }
        }
        return instance;
    }

    public DefaultImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void display(String resData, ImageView target) {
        switch (SourceType.parse(resData)) {
            case FILE:
                displayFile(resData, target);
                break;
            case ASSETS:
                displayAsset(resData, target);
                break;
            case DRAWABLE:
                displayDrawable(resData, target);
                break;
            case CONTENT:
                displayContent(resData, target);
                break;
            case HTTP:
            case HTTPS:
                displayHttp(resData, target);
                break;
            default:
                // For example "42" matches and is shown as resource 42, while "99999999999" also
                // matches but overflows int, so parseInt throws and control falls through to
                // displayUnknown.
                if (numericPattern.matcher(resData).matches()) {
                    try {
                        displayResource(Integer.parseInt(resData), target);
                        return;
                    } catch (NumberFormatException e) {
                        // Not a valid int, so it is handled as unknown below.
                    }
                }

                displayUnknown(resData, target);
                break;

        }
    }

    /**
     * Only file paths and all-digit resource ids yield a Drawable; every other source type, and
     * any failure, returns null.
     */
    public static Drawable loadDrawable(String imgUrl, Context context) {
        Drawable drawable = null;
        switch (SourceType.parse(imgUrl)) {
            case FILE:
                drawable = loadFileDrawable(imgUrl);
                break;
            default:
                if (numericPattern.matcher(imgUrl).matches()) {
                    try {
                        int resid = Integer.valueOf(imgUrl);

                        drawable = getDrawableById(resid, context);
                    } catch (NumberFormatException e) {
                        drawable = null;
                    }
                }

        }

        return drawable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableById(int resid, Context context) {
        Drawable drawable = null;
        try {
            // Ids of zero or below are rejected up front and give null.
            if (resid <= 0) {
                drawable = null;
                return null;
            }

            // The theme-taking overload exists from API 21; passing a null theme gives the same
            // result as the older one-argument call.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = context.getResources().getDrawable(resid,(Resources.Theme) null);
            } else {
                drawable = context.getResources().getDrawable(resid);
            }
        } catch (Exception ex) {
            // A lookup failure is printed and null is returned instead of throwing.
            ex.printStackTrace();
        }

        return drawable;
    }

    protected void displayUnknown(String resData, ImageView target) {
    }

    protected void displayContent(String resData, ImageView target) {
    }

    protected void displayHttp(String resData, final Object target) {
    }

    /**
     * 通过资源id加载图片
     */
    protected void displayResource(int resId, ImageView imageView) {
        if (resId > 0 && imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    protected void displayDrawable(String resData, ImageView target) {
        String drawableName = SourceType.DRAWABLE.resolve(resData);
        // getIdentifier returns 0 when no match exists, so drawable is tried only after mipmap
        // fails; a mipmap wins when both folders share a name.
        int resId = context.getResources().getIdentifier(drawableName, "mipmap", context.getPackageName());

        if (resId <= 0) {
            resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }

        if (resId > 0 && target != null) {
            target.setImageResource(resId);
        }
    }

    protected void displayAsset(String resData, ImageView target) {
        String assetPath = SourceType.ASSETS.resolve(resData);
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // decodeStream returns null for data it cannot decode, and that null is still set on
            // the target, clearing it.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            // When the asset cannot be opened the target is left unchanged; the finally block
            // still closes any stream.
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (target != null) {
            target.setImageBitmap(bitmap);
        }
    }

    protected void displayFile(String resData, ImageView target) {
        String filePath = SourceType.FILE.resolve(resData);
        File targetFile = new File(filePath);
        // A missing file leaves the target unchanged rather than clearing it.
        if (targetFile.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (target != null) {
                target.setImageBitmap(bitmap);
            }
        }
    }

    public static Drawable loadFileDrawable(String imgUrl) {
        Drawable drawable = null;
        String filePath = SourceType.FILE.resolve(imgUrl);
        File targetFile = new File(filePath);
        if (targetFile.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The single-argument constructor takes no Resources, so no display density is applied
            // to the bitmap.
            drawable = new BitmapDrawable(bitmap);
        }

        return drawable;
    }


}
