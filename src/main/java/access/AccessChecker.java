package access;

import com.sysato.comic.models.ComicDetailResult.ComicDetail;

/**
 * Kinds of work by their type number, as the app's links build them: 1 cartoon (comic), 2 video,
 * 3 book (novel), 4 audio book.
 */
public final class AccessChecker {
    public static final int TYPE_CARTOON = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_BOOK = 3;
    public static final int TYPE_AUDIO = 4;

    private AccessChecker() {
    }

    public static boolean isCartoonType(int type) {
        return type == TYPE_CARTOON;
    }

    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO;
    }

    public static boolean isBookType(int type) {
        return type == TYPE_BOOK;
    }

    public static boolean isAudioType(int type) {
        return type == TYPE_AUDIO;
    }

    public static boolean isCartoonItem(ComicDetail item) {
        return item != null && isCartoonType(item.type);
    }

    public static boolean isVideoItem(ComicDetail item) {
        return item != null && isVideoType(item.type);
    }

    public static boolean isBookItem(ComicDetail item) {
        return item != null && isBookType(item.type);
    }

    public static boolean isAudioItem(ComicDetail item) {
        return item != null && isAudioType(item.type);
    }

    /** A work read with reading coupons (its coupon flag is 1). */
    public static boolean isCouponCartoon(ComicDetail item) {
        return item != null && item.coupon == 1;
    }

    /** A work whose readers can urge the next episode (its urge-more flag is 1). */
    public static boolean isUrgeMoreCartoon(ComicDetail item) {
        return item != null && item.urgeMore == 1;
    }

    public static boolean isType3Cartoon(ComicDetail item) {
        return isBookItem(item);
    }

    public static boolean isType2Cartoon(ComicDetail item) {
        return isVideoItem(item);
    }

    /** A work with an episode to open (the detail's newest episode, the episode hint). */
    public static boolean isAccessible(ComicDetail item) {
        return item != null && item.episodesCount > 0;
    }
}
