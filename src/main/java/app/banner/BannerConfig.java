/*
 * Mutable settings holder of plain fields read and written through accessors, with no validation:
 * each value is stored exactly as given. Primitives start at Java's zero defaults, except
 * displayCount at 3 and initialIndex at -1. The transition, orientation and mode fields fall back
 * lazily. Their getters replace a null field with NONE, HORIZONTAL or Off and store it, so reading
 * one of them can change state.
 */
package app.banner;

import app.animation.TransitionType;

public class BannerConfig {
    private AutoMode mode;
    private boolean autoPlay;
    private boolean infinite;
    private boolean indicatorVisible;
    private boolean touchEnabled;
    /**
     * delay and interval are separate longs with no unit conversion here; each stays 0 until its
     * setter is called.
     */
    private long delay;
    private long interval;
    private int width;
    /**
     * Starts at 3 rather than 0; setDisplayCount replaces it with no bounds check, so 0 or
     * negative values pass through unchanged.
     */
    private int displayCount = 3;
    private int spacing;
    private int margin;
    private int radius;
    private int padding;
    private int indicatorSize;
    private int indicatorWidth;
    private int color;
    /**
     * Stays 0f, not 1f, if setScale is never called.
     */
    private float scale;
    private Orientation orientation;
    private boolean smoothScroll;
    private TransitionType transition;
    /**
     * Starts at -1 rather than 0, and getInitialIndex returns that -1 until setInitialIndex stores
     * another value.
     */
    private int initialIndex = -1;
    private int nextIndex;
    private int pageCount;
    private int animDuration;
    private int fadeDuration;
    private int selectedColor;
    private int unselectedColor;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setIndicatorVisible(boolean indicatorVisible) {
        this.indicatorVisible = indicatorVisible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(AutoMode mode) {
        this.mode = mode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public void setInitialIndex(int initialIndex) {
        this.initialIndex = initialIndex;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public long getInterval() {
        return this.interval;
    }

    public TransitionType getTransition() {
        // Because the default is written back, a later setTransition(null) makes the next call
        // return NONE again rather than null.
        if (this.transition == null) {
            this.transition = TransitionType.NONE;
        }
        return this.transition;
    }

    public int getDisplayCount() {
        return this.displayCount;
    }

    public long getDelay() {
        return this.delay;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public Orientation getOrientation() {
        // Same lazy fallback: a null orientation becomes HORIZONTAL on first read and stays
        // stored.
        if (this.orientation == null) {
            this.orientation = Orientation.HORIZONTAL;
        }
        return this.orientation;
    }

    public int getMargin() {
        return this.margin;
    }

    public int getRadius() {
        return this.radius;
    }

    public int getPadding() {
        return this.padding;
    }

    public int getIndicatorSize() {
        return this.indicatorSize;
    }

    public int getIndicatorWidth() {
        return this.indicatorWidth;
    }

    public int getColor() {
        return this.color;
    }

    public AutoMode getMode() {
        // An unset or null mode reads as Off, not Auto, and Off is then kept in the field.
        if (this.mode == null) {
            this.mode = AutoMode.Off;
        }
        return this.mode;
    }

    public float getScale() {
        return this.scale;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getAnimDuration() {
        return this.animDuration;
    }

    public int getFadeDuration() {
        return this.fadeDuration;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public int getUnselectedColor() {
        return this.unselectedColor;
    }

    public int getInitialIndex() {
        return this.initialIndex;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public boolean isInfinite() {
        return this.infinite;
    }

    public boolean isIndicatorVisible() {
        return this.indicatorVisible;
    }

    public boolean isTouchEnabled() {
        return this.touchEnabled;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setTransition(TransitionType transitionType) {
        this.transition = transitionType;
    }
}
