/*
 * Holds the one shared Paint and the page metrics used to measure chapter text, and decides where
 * each line breaks. BookChapterUtils reads charHeight, the spacings, viewWidth and viewHeight from
 * getInstance and calls measureBreak, which fits characters with Paint.breakText and then lets
 * wordBreak move the break back. Spacings and margins are fixed when the instance is built;
 * updateLayout must run with a Context to size the view, and setTextSize to fill charWidth,
 * charHeight and indentWidth, which stay 0 until then.
 */
package com.sysato.comic.logics.book;

import com.blankj.utilcode.util.BarUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import app.result.DisplayUtils;

public class ChapterTextPaint extends Paint {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built paint.
     */
    private static volatile ChapterTextPaint instance;
    public String indent = "";
    public int charWidth, charHeight, paragraphSpacing, lineSpacing;
    private float indentWidth;
    public int horizontalMargin, verticalMargin, titleHeight;
    public int viewHeight, viewWidth;
    /**
     * Status bar height, or 50 dp when the bar reports 0.
     */
    private int topInset;

    public static ChapterTextPaint getInstance() {
        if (instance == null) synchronized (ChapterTextPaint.class) {
            if (instance == null)
                instance = new ChapterTextPaint();
        }
        return instance;
    }

    private ChapterTextPaint() {
        super(Paint.ANTI_ALIAS_FLAG);
        initMetrics();
    }

    private void initMetrics() {
        paragraphSpacing = DisplayUtils.dp(15.0f);
        lineSpacing = DisplayUtils.dp(15.0f);
        horizontalMargin = DisplayUtils.dp(20.0f);
        verticalMargin = DisplayUtils.dp(28.0f);
        titleHeight = DisplayUtils.dp(18.0f);
        topInset = BarUtils.getStatusBarHeight();
        if (topInset == 0) topInset = DisplayUtils.dp(50.0f);
        // Makes the indent one ideographic space, U+3000.
        appendSpaces(1, 1);
    }

    private static final char[] spaceChars = {' ', '\u3000'};

    /**
     * type indexes spaceChars, 0 for an ASCII space and 1 for U+3000; the spaces are added to the
     * existing indent.
     */
    private void appendSpaces(int count, int type) {
        for (int i = 0; i < count; ++i)
            indent += spaceChars[type];
    }

    /**
     * The ink bounds of one CJK ideograph serve as the nominal cell size for every character.
     */
    private void measureChar() {
        Rect bounds = new Rect();
        getTextBounds("\u4e2d", 0, 1, bounds);
        charWidth = bounds.width();
        charHeight = bounds.height();
    }

    /**
     * Writes an x,y pair per character into array, which needs 2 × length slots, spreading the
     * unused viewWidth evenly over the gaps. A gap counts between two characters unless both are
     * ASCII non-space or U+3000, so ASCII words stay together. Example: for "ab" followed by an
     * ideograph only the last gap counts, so all extra space goes before the ideograph.
     */
    public void layoutJustified(CharSequence text, float startX, float startY, float[] array) {
        int length = text.length();
        float totalWidth = measureText(text, 0, text.length());
        int breakableCount = 0;
        boolean prevWasBreakable = false;
        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            boolean isBreakable = ch == '\u3000' || (ch != ' ' && ch <= '\u007f');
            if (i > 0 && (!isBreakable || !prevWasBreakable)) ++breakableCount;
            prevWasBreakable = isBreakable;
        }
        float extraSpace = (viewWidth - totalWidth) / breakableCount;
        float currentX = startX;
        int idx = 0;
        boolean prevWasBreakable2 = false;
        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            boolean isBreakable = ch == '\u3000' || (ch != ' ' && ch <= '\u007f');
            if (i > 0 && (!isBreakable || !prevWasBreakable2)) currentX += extraSpace;
            array[idx++] = currentX;
            array[idx++] = startY;
            currentX += measureText(text, i, i + 1);
            prevWasBreakable2 = isBreakable;
        }
    }

    /**
     * Returns a character count from start: breakText fits as many as the width allows, less
     * indentWidth on a paragraph's first line, and wordBreak then may shorten it.
     */
    int measureBreak(CharSequence text, int start, int end, int availableWidth, boolean isFirstLine) {
        return wordBreak(text, start, breakText(text, start, end, true, isFirstLine ? availableWidth - indentWidth : availableWidth, null));
    }

    /**
     * Moves a break after breakCount characters from start back so that it splits no ASCII word
     * and starts no line with punctuation; the novel reader's pages break their lines with it too.
     */
    public static int wordBreak(CharSequence text, int start, int breakCount) {
        // Index in text of the first character that would go to the next line.
        int lastBreakIdx = start + breakCount;
        if (lastBreakIdx < text.length()) {
            char ch = text.charAt(lastBreakIdx);
            if (isPunct(ch)) {
                // Keep punctuation from starting a line by moving the preceding character down with it
                while (--lastBreakIdx > start) {
                    char prev = text.charAt(lastBreakIdx);
                    // Stops at the first character, scanning back, that is neither CJK punctuation
                    // nor half-width non-space; it moves down with the punctuation. Example: with
                    // two characters fitting before a fullwidth comma, the scan returns 1, so the
                    // second character and the comma start the next line.
                    if (!isCjkPunct(prev) && !isHalfWidthNonSpace(prev)) return lastBreakIdx - start;
                }
            } else if (isAsciiWordChar(ch)) {
                // Avoid splitting an ASCII word across lines
                while (true) {
                    int prevIdx = lastBreakIdx - 1;
                    // A word reaching back to start cannot move, so the original break is kept.
                    // Example: "hello world" fitting 8 characters stops before 'w' and returns 6.
                    if (prevIdx <= start) return breakCount;
                    if (!isAsciiWordChar(text.charAt(prevIdx))) return lastBreakIdx - start;
                    lastBreakIdx = prevIdx;
                }
            }
        }
        return breakCount;
    }

    private static boolean isHalfWidthNonSpace(char ch) {
        return ch <= '\u007f' && ch != ' ';
    }

    private static boolean isAsciiWordChar(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9');
    }

    /**
     * Characters that must not begin a line.
     */
    private static boolean isPunct(char ch) {
        switch (ch) {
            case '\u3001': // IDEOGRAPHIC COMMA
            case '\u3002': // IDEOGRAPHIC FULL STOP
            case ',':
            case '.':
            case '!':
            case '?':
            case ':':
            case ';':
            case '"':
            case '\u201c': // LEFT DOUBLE QUOTATION MARK
            case '\u201d': // RIGHT DOUBLE QUOTATION MARK
            case '\u2018': // LEFT SINGLE QUOTATION MARK
            case '\u2019': // RIGHT SINGLE QUOTATION MARK
            case '\'':
            case '\u2026': // HORIZONTAL ELLIPSIS
            case '\uff0c': // FULLWIDTH COMMA
            case '\uff01': // FULLWIDTH EXCLAMATION MARK
            case '\uff1f': // FULLWIDTH QUESTION MARK
            case '\uff1b': // FULLWIDTH SEMICOLON
            case '\uff1a': // FULLWIDTH COLON
                return true;
            default:
                return false;
        }
    }

    /**
     * Characters skipped while scanning back, so a run of such punctuation moves down together.
     */
    private static boolean isCjkPunct(char ch) {
        switch (ch) {
            case '\u3001':
            case '\u3002':
            case '\uff0c':
            case '\uff01':
            case '\uff1f':
            case '\u2018':
            case '\u2019':
            case '\u201c':
            case '\u201d':
            case '\u2026':
            case '\uff1a':
            case '\uff1b':
                return true;
            default:
                return false;
        }
    }

    /**
     * The next getInstance builds a fresh paint whose text size and layout are unset.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Strips ASCII and ideographic spaces from both ends in place; an all-space buffer becomes
     * empty.
     */
    static void trimSpaces(StringBuilder sb) {
        if (sb.length() == 0) return;
        int start = 0;
        while (start < sb.length()) {
            char ch = sb.charAt(start);
            if (ch != ' ' && ch != '\u3000') break;
            ++start;
        }
        if (start > 0) sb.delete(0, start);
        int end = sb.length();
        while (end - 1 >= 0) {
            char ch = sb.charAt(end - 1);
            if (ch != ' ' && ch != '\u3000') break;
            --end;
        }
        if (end < sb.length()) sb.delete(end, sb.length());
    }

    public void updateLayout(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: heightPixels 2000, verticalMargin 84 and titleHeight 54 give viewHeight 2000 −
        // (168 + 54) = 1778.
        viewHeight = metrics.heightPixels - ((verticalMargin << 1) + titleHeight);
        viewWidth = metrics.widthPixels - (horizontalMargin << 1);
    }

    @Override
    public void setTextSize(float textSize) {
        // Character metrics and indent width depend on the text size, so they are measured again
        // after each change.
        super.setTextSize(textSize);
        measureChar();
        indentWidth = measureText(indent);
    }
}
