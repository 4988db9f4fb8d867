/*
 * Lays out option help as a table. Each row starts with the option's names and argument, padded to
 * the widest such prefix, then the description, wrapped to a width with continuation lines
 * indented to the description column. renderOptions builds the prefixes in one pass and pads and
 * wraps them in a second. renderWrappedText relies on findWrapPos to choose break points and on
 * rtrim to drop trailing blanks.
 */
package cli;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HelpFormatter {

    public int width = 74;

    public int leftPadding = 1;

    public int descPadding = 3;

    public String syntaxPrefix = "usage: ";

    public String newLine = System.getProperty("line.separator");

    public String optPrefix = "-";

    public String longOptPrefix = "--";

    public String argName = "arg";

    protected Comparator comparator = new OptionComparator();

    protected String createPadding(int padding) {
        StringBuffer buffer = new StringBuffer(padding);
        for (int i = 0; i < padding; i++) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * Returns the index to break at, or -1 when no break is needed or possible. A newline or tab
     * before width wins, giving the index just past it; otherwise the method looks back from
     * startPos + width for a space, newline or carriage return, and failing that looks forward.
     * For "hello world foo" with width 8, index 8 is 'r' and the scan back stops at the space at
     * 5, so "hello" forms the line.
     */
    protected int findWrapPos(String text, int width, int startPos) {
        int pos = text.indexOf('\n', startPos);
        if (pos == -1 || pos > width) {
            pos = text.indexOf('\t', startPos);
            if (pos == -1 || pos > width) {
                int pos2 = startPos + width;
                if (pos2 >= text.length()) {
                    return -1;
                }
                int pos3 = pos2;
                while (pos3 >= startPos) {
                    char c = text.charAt(pos3);
                    if (c == ' ' || c == '\n' || c == '\r') {
                        break;
                    }
                    pos3--;
                }
                // A blank at startPos itself would give an empty line, so only a blank after
                // startPos counts.
                if (pos3 > startPos) {
                    return pos3;
                }
                int pos4 = pos2;
                while (pos4 < text.length()) {
                    char c2 = text.charAt(pos4);
                    if (c2 == ' ' || c2 == '\n' || c2 == '\r') {
                        break;
                    }
                    pos4++;
                }
                if (pos4 == text.length()) {
                    return -1;
                }
                return pos4;
            }
        }
        return pos + 1;
    }

    public int getDescPadding() {
        return this.descPadding;
    }

    public int getLeftPadding() {
        return this.leftPadding;
    }

    public Comparator getComparator() {
        return this.comparator;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Uses the width and paddings passed in and prints the whole table with a single println.
     */
    public void printHelp(PrintWriter writer, int width, Options options, int leftPadding, int descPadding) {
        StringBuffer sb = new StringBuffer();
        sb = renderOptions(sb, width, options, leftPadding, descPadding);
        writer.println(sb.toString());
    }

    protected StringBuffer renderOptions(StringBuffer sb,
                                      int width,
                                      Options options,
                                      int leftPadding,
                                      int descPadding) {
        String lpad = createPadding(leftPadding);
        String dpad = createPadding(descPadding);
        int max = 0;
        List prefixList = new ArrayList();
        List optList = options.getOptions();
        // getOptions returns a new list, so sorting it by key, ignoring case, changes only the
        // display order.
        Collections.sort(optList, getComparator());

        for (Iterator itr = optList.iterator(); itr.hasNext(); ) {
            Option option = (Option) itr.next();
            StringBuffer optBuf = new StringBuffer(8);

            // Long-only options get three spaces in place of "-x," so that their long names line
            // up with those of options that have both names.
            if (option.getOpt() == null) {
                optBuf.append(lpad).append("   ").append(this.longOptPrefix).append(option.getLongOpt());
            } else {
                optBuf.append(lpad).append(this.optPrefix).append(option.getOpt());
                if (option.hasLongOpt()) {
                    optBuf.append(',').append(this.longOptPrefix).append(option.getLongOpt());
                }
            }
            if (option.hasArg()) {
                if (!option.hasArgName()) {
                    optBuf.append(' ');
                } else {
                    optBuf.append(" <").append(option.getArgName()).append(">");
                }
            }
            prefixList.add(optBuf);
            // With left padding 1, " -v" is 3 characters long and " -f,--file <path>" is 17, so
            // max is 17; with descPadding 3, descriptions start at column 20.
            max = optBuf.length() > max ? optBuf.length() : max;
        }

        int x = 0;
        for (Iterator itr = optList.iterator(); itr.hasNext(); ) {
            Option option = (Option) itr.next();
            // prefixList is in the same order as optList, so x selects this option's prefix.
            StringBuffer optBuf = new StringBuffer(prefixList.get(x++).toString());
            if (optBuf.length() < max) {
                optBuf.append(createPadding(max - optBuf.length()));
            }
            optBuf.append(dpad);

            int nextLineTabStop = max + descPadding;
            if (option.getDescription() != null) {
                optBuf.append(option.getDescription());
            }

            renderWrappedText(sb, width, nextLineTabStop, optBuf.toString());
            if (itr.hasNext()) {
                sb.append(this.newLine);
            }
        }

        return sb;
    }

    protected StringBuffer renderWrappedText(StringBuffer sb, int width, int nextLineTabStop, String text) {
        int pos = findWrapPos(text, width, 0);
        if (pos == -1) {
            sb.append(rtrim(text));
            return sb;
        }
        sb.append(rtrim(text.substring(0, pos))).append(this.newLine);
        // When the indent would fill the whole line, continuation lines are indented by one space
        // so that text still fits.
        if (nextLineTabStop >= width) {
            nextLineTabStop = 1;
        }
        String padding = createPadding(nextLineTabStop);
        while (true) {
            text = padding + text.substring(pos).trim();
            pos = findWrapPos(text, width, 0);
            if (pos == -1) {
                sb.append(text);
                return sb;
            }
            // If the only break found is the last space of the indent itself, the line is cut hard
            // at width so that each pass still consumes text.
            if (text.length() > width && pos == nextLineTabStop - 1) {
                pos = width;
            }
            sb.append(rtrim(text.substring(0, pos))).append(this.newLine);
        }
    }

    /**
     * Null and empty strings are returned unchanged.
     */
    protected String rtrim(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        int pos = s.length();
        while (pos > 0 && Character.isWhitespace(s.charAt(pos - 1))) {
            pos--;
        }
        return s.substring(0, pos);
    }

    private static class OptionComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return ((Option) arg0).getKey().compareToIgnoreCase(((Option) arg1).getKey());
        }
    }
}
