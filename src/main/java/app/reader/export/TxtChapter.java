/*
 * Holds one chapter's title and its byte offsets [start, end) within the source text file.
 */
package app.reader.export;

public class TxtChapter {
    String title;
    long start;
    long end;

    @Override
    public String toString() {
        return "TxtChapter{title='" + this.title + "', start=" + this.start + ", end=" + this.end + '}';
    }
}
