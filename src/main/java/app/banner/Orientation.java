/*
 * Two layout directions; BannerConfig.getOrientation falls back to HORIZONTAL when it is unset.
 */
package app.banner;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
