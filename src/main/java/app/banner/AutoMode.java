/*
 * Three-valued setting; BannerConfig.getMode falls back to Off when it is unset.
 */
package app.banner;

public enum AutoMode {
    On,
    Off,
    Auto
}
