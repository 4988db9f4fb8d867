/*
 * Holds one shared anti-aliased Paint that carries the reading board's layout measurements and
 * splits and spaces lines of text. Spacing and padding come from dimension resources when the
 * instance is built. updateViewSize must run to derive the text area, and setTextSize must run to
 * fill charWidth, charHeight and the indent width, because breakLine and justifyCharPositions read
 * these values. breakLine chooses how many characters fit on a line while keeping punctuation and
 * Latin words away from line starts. justifyCharPositions spreads a line across viewWidth, and
 * trimSpaces strips half-width and full-width spaces from paragraph ends.
 */
package com.sysato.comic.logics.book;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.sysato.comic.R;

/**
 * 存储与阅读界面相关的尺寸信息，中英标点符号处理，文字断行逻辑
 */
public class ReadingPaint extends Paint {
    //文字区域的尺寸
    public int viewWidth;
    public int viewHeight;

    //边距
    public int paddingLeft;
    public int paddingTop;
    public int paddingBottom;

    //字符宽度、高度
    public int charWidth;
    public int charHeight;

    //段落开头空格
    public String indent = "";
    private final static char[] indentChars = { ' ', '　' };
    private float indentWidth;

    //段落间距与段落内行间距
    public int lineSpacing;
    public int paragraphSpacing;

    /**
     * Created once by getInstance and shared by every later caller.
     */
    private static ReadingPaint instance;

    /**
     * Returns null while no instance exists and context is null. Once the instance exists, later
     * calls ignore context, so the dimensions stay those read from the first context's resources.
     */
    public static ReadingPaint getInstance(Context context) {
        if (instance == null) {
            synchronized (ReadingPaint.class) {
                if (instance == null && context != null)
                    instance = new ReadingPaint(context);
            }
        }
        return instance;
    }

    private ReadingPaint(Context context) {
        super(Paint.ANTI_ALIAS_FLAG);
        loadDimensions(context);
    }

    /**
     * The appendIndent(1, 1) call at the end sets indent to one full-width space. It runs only
     * from the constructor, so the indent is never appended twice.
     */
    private void loadDimensions(Context context) {
        Resources res = context.getResources();

        paragraphSpacing = res.getDimensionPixelSize(R.dimen.reading_board_paragraph_spacing);
        lineSpacing = res.getDimensionPixelSize(R.dimen.reading_board_line_spacing);

        paddingLeft = res.getDimensionPixelSize(R.dimen.reading_board_padding_left);
        paddingTop = res.getDimensionPixelSize(R.dimen.reading_board_padding_top);
        paddingBottom = res.getDimensionPixelSize(R.dimen.reading_board_padding_bottom);

        //初始化缩进
        appendIndent(1, 1);
    }

    /**
     * The text area is the screen minus the left padding on both sides, and minus the top padding
     * twice plus the bottom padding vertically. For example, a 1080x1920 screen with left 30, top
     * 20 and bottom 40 gives 1020x1840.
     */
    public void updateViewSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewHeight = metrics.heightPixels - (paddingTop << 1) - paddingBottom;
        viewWidth = metrics.widthPixels - (paddingLeft << 1);
    }

    private void appendIndent(int count, int index) {
        for (int i = 0; i < count; i++)
            indent += indentChars[index];
    }

    /**
     * Uses the ink bounds of one CJK glyph as the character cell, so the values track the current
     * text size.
     */
    private void measureChar() {
        Rect rect = new Rect();
        getTextBounds("中", 0, 1, rect);
        charWidth = rect.width();
        charHeight = rect.height();
    }

    /**
     * Re-measures after every size change so that charWidth, charHeight and indentWidth match the
     * new size.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        measureChar();
        indentWidth = measureText(indent);
    }

    /**
     * Returns how many characters from start go on the line. breakText fits characters into
     * maxWidth, less indentWidth when the line opens a paragraph, and breakIndex is then the first
     * character that did not fit.
     */
    int breakLine(CharSequence text, int start, int maxIndex,
                        int maxWidth, boolean drawIndent) {
        int lineLength = breakText(text, start, maxIndex, true,
                drawIndent ? maxWidth - this.indentWidth : maxWidth, null);
        int breakIndex = start + lineLength;
        // A line may not start with punctuation. The code steps back over CJK punctuation and
        // ASCII characters until it finds another character, and carries that character to the
        // next line along with the punctuation. For example, if '。' does not fit after '你好', the
        // line ends before '好'. If the walk reaches start, the fitted length is kept.
        if ((breakIndex < text.length())
                && (isPunctuation(text.charAt(breakIndex)))) {
            char c;
            do {
                breakIndex--;
                if (breakIndex <= start) {
                    return lineLength;
                }
                c = text.charAt(breakIndex);
            } while ((isCjkPunctuation(c)) || (isLatinChar(c)));
            lineLength = breakIndex - start;
        } else {
            //如果断行的末字符和下一行首字符均属于单词：将该单词整体移到下一行
            if ((breakIndex < text.length())
                    && (isWordChar(text.charAt(breakIndex)))) {
                do {
                    breakIndex--;
                    if (breakIndex <= start) {
                        return lineLength;
                    }
                } while (isWordChar(text.charAt(breakIndex)));
                lineLength = breakIndex + 1 - start;
            } else {
                //其他普通情况
                lineLength = breakIndex - start;
            }
        }

        return lineLength;
    }

    private static boolean isPunctuation(char c) {
        switch (c) {
            case '.':
            case ',':
            case '?':
            case '!':
            case '\'':
            case '"':
            case ':':
            case ';':
                return true;
        }
        return isCjkPunctuation(c);
    }

    private static boolean isCjkPunctuation(char c) {
        switch (c) {
            case '。':
            case '，':
            case '？':
            case '！':
            case '；':
            case '：':
            case '、':
            case '“':
            case '”':
            case '‘':
            case '’':
            case '…':
                return true;
        }
        return false;
    }

    /**
     * Counts any ASCII character except the plain space, so digits and ASCII punctuation are
     * included.
     */
    private static boolean isLatinChar(char c) {
        return (c <= 127) && (c != ' ');
    }

    private static boolean isWordChar(char c) {
        if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
                || c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    //强制两端对齐的处理
    public void justifyCharPositions(CharSequence line, float startX, float y, float[] offsets) {
        float charWidth;
        int lineLen = line.length();
        float lineWidth = measureText(line, 0, line.length());
        int spaceCount = 0;
        boolean spaced = false;
        // The first pass counts gaps: one before each character after the first, except where both
        // that character and the previous one are full-width spaces or non-space ASCII, so Latin
        // runs stay together. For example, "中文ab" yields 2 gaps.
        for (int i = 0; i < lineLen; i++) {
            char c = line.charAt(i);
            //全角空格与非空格的ASCII字符紧随前一字符，其余字符前可插入间隔
            boolean bool = c == '　' || (c != ' ' && c <= 127);
            if ((i > 0) && (!bool || !spaced))
                spaceCount++;
            spaced = bool;
        }
        // Shares the leftover width evenly among the gaps. This local shadows the charWidth field.
        charWidth = (this.viewWidth - lineWidth) / spaceCount;
        spaced = false;
        // Writes x,y pairs into offsets, so offsets must hold at least twice the line length in
        // floats. Each x adds the gap share before the glyph and the glyph's own width after it.
        for (int n = 0, i = 0; n < lineLen; n++, i += 2) {
            char c = line.charAt(n);
            boolean bool = c == '　' || (c != ' ' && c <= 127);
            if ((n > 0) && (!bool || !spaced))
                startX += charWidth;
            offsets[i] = startX;
            offsets[(i + 1)] = y;
            startX += measureText(line, n, 1 + n);
            spaced = bool;
        }
    }

    /**
     * Removes leading and trailing half-width and full-width spaces in place. Content made only of
     * spaces becomes empty.
     */
    static void trimSpaces(StringBuilder content) {
        if (content.length() == 0)
            return;
        int i = -1;
        do {
            i++;
            if (i >= content.length()) {
                break;
            }
            char c = content.charAt(i);
            if ((c == ' ') || (c == '　'))
                continue;
            break;
        } while (true);

        if (i > 0) {
            content.delete(0, i);
        }
        int j = content.length();
        while (--j >= 0) {
            char c = content.charAt(j);
            if ((c != ' ') && (c != '　'))
                break;
        }
        j++;
        if (j < content.length())
            content.delete(j, content.length());
    }
}
