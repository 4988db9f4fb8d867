/*
 * Splits a text file into chapters given as byte ranges, and reads a chapter's bytes back. The
 * constructor loads heading rules from the remote config, then from a stored copy, then from
 * built-in defaults, and picks the file's charset. parseChapters tests each rule against the start
 * of the file and keeps the first whose pattern matches, storing it in pattern and matchedIndex.
 * It then scans the file in blocks and turns each matched heading line into a chapter start. With
 * no matching rule it cuts chunks of about 10 KB at newline bytes instead. readChapterBytes
 * reopens the file to read one range.
 */
package app.reader.export;

import android.text.TextUtils;

import app.session.RemoteConfigManager;
import app.prefs.PreferenceStore;

import com.google.gson.Gson;
import com.sysato.comic.local.txtloader.TxtRegex;
import com.sysato.comic.local.txtloader.TxtRegexJsonModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtChapterParser {
    /**
     * Built-in rules, shared by every instance and used when the config yields no rules. Their
     * patterns already carry the ^ and $ anchors that loadRegexConfig adds to configured ones.
     */
    private static final ArrayList<TxtRegex> defaultRules = new ArrayList<>();
    private final File file;
    private final Charset charset;
    private List<TxtRegex> regexList = defaultRules;
    /**
     * Set only by detectRegex, and parseChapters uses it only after detectRegex returned true, so
     * it is non-null there.
     */
    private Pattern pattern = null;
    /**
     * Index of the chosen rule in regexList, or -1 when no rule matched; normalizeTitle reads that
     * rule's prefix pattern through it.
     */
    private int matchedIndex = -1;

    static {
        // Each rule pairs a whole-line heading pattern with an optional prefix pattern, which is
        // null for the other three rules. List order is priority, since detectRegex takes the
        // first rule that matches.
        defaultRules.add(new TxtRegex("^(.{0,8})(\u7b2c)([0-9\u96f6\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\u4f70\u4edf]{1,10})([\u7ae0\u8282\u56de\u96c6\u5377])(.{0,30})$", "^(.{0,8})(\u7b2c)([0-9\u96f6\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\u4f70\u4edf]{1,10})([\u7ae0\u8282\u56de\u96c6\u5377])$"));
        defaultRules.add(new TxtRegex("^(\\s{0,4})([\\(\uff08\u3010\u300a])(.{0,30})([\\)\uff09\u3011\u300b])(\\s{0,2})$", null));
        defaultRules.add(new TxtRegex("^(\\s{0,4})(\u6b63\u6587)(.{0,20})$", null));
        // Matches lines such as "Chapter 12 Title": up to four leading chars, the word, optional
        // spaces, one to four digits, then up to 30 chars.
        defaultRules.add(new TxtRegex("^(.{0,4})(Chapter|chapter)(\\s{0,4})([0-9]{1,4})(.{0,30})$", null));
    }

    public TxtChapterParser(File file) {
        loadRegexConfig();
        this.file = file;
        String charsetName = detectCharset(file);
        // An empty detected name falls back to UTF-8, and Charset.forName throws out of the
        // constructor for an unsupported name.
        this.charset = Charset.forName(TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName);
    }

    /**
     * Reads at most 131072 bytes from the current position, decodes them once per rule, and
     * returns true for the first rule with any match. The file pointer is reset to 0 on every
     * path. An empty file returns false and leaves pattern null.
     */
    private boolean detectRegex(RandomAccessFile randomAccessFile) throws IOException {
        byte[] buffer = new byte[131072];
        int len = randomAccessFile.read(buffer, 0, buffer.length);
        if (len <= 0) {
            randomAccessFile.seek(0L);
            return false;
        }
        for (int i = 0; i < this.regexList.size(); i++) {
            // Flag 8 is Pattern.MULTILINE, so ^ and $ match at line breaks and a heading must fill
            // a whole line of the sample.
            Pattern patten = Pattern.compile(this.regexList.get(i).getRegex(), 8);
            if (patten.matcher(new String(buffer, 0, len, this.charset)).find()) {
                this.pattern = patten;
                this.matchedIndex = i;
                randomAccessFile.seek(0L);
                return true;
            }
        }
        randomAccessFile.seek(0L);
        return false;
    }

    /**
     * parseChapters calls this twice on the same file at end of input; a second close of a stream
     * has no effect.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many leading bytes of buffer form complete characters. Decoding with endOfInput
     * false makes the decoder stop before an incomplete trailing sequence instead of replacing it,
     * and in.position() marks where it stopped. The output buffer is sized from maxCharsPerByte so
     * lack of space does not end the decode early. For example, a 524288-byte UTF-8 block ending
     * with two bytes of a three-byte character returns 524286.
     */
    private int decodableLength(byte[] buffer, int len) {
        CharsetDecoder decoder = this.charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer in = ByteBuffer.wrap(buffer, 0, len);
        decoder.decode(in, CharBuffer.allocate((int) Math.ceil(len * (double) decoder.maxCharsPerByte())), false);
        return in.position();
    }

    /**
     * Maps the index returned by EncodingDetector.detect to a name in CharsetNames.NAMES, and the
     * constructor treats an empty name as UTF-8.
     */
    public static String detectCharset(File file) {
        EncodingDetector encodingDetector = new EncodingDetector();
        return CharsetNames.NAMES[encodingDetector.detect(file)];
    }

    /**
     * The remote value wins, and if it is empty the copy stored under txt_parser_regex is used. A
     * config with at least one rule replaces regexList, and each rule's pattern and non-empty
     * prefix pattern are anchored with ^ and $. The raw JSON is then stored, so a later run
     * without a remote value reuses it. Exceptions are swallowed, and if one occurs before
     * regexList is replaced the defaults remain.
     */
    private void loadRegexConfig() {
        String regex = RemoteConfigManager.INSTANCE.getLocalBookTxtParseRegex();
        if (TextUtils.isEmpty(regex)) {
            regex = PreferenceStore.getString("txt_parser_regex", "");
        }
        if (!TextUtils.isEmpty(regex)) {
            try {
                TxtRegexJsonModel model = new Gson().fromJson(regex, TxtRegexJsonModel.class);
                List<TxtRegex> list = model.getConfig();
                if (list != null && list.size() > 0) {
                    this.regexList = list;
                    for (int i = 0; i < this.regexList.size(); i++) {
                        TxtRegex txtRegex = this.regexList.get(i);
                        txtRegex.setRegex("^" + txtRegex.getRegex() + "$");
                        String preRegex = txtRegex.getPrefix_regex();
                        if (!TextUtils.isEmpty(preRegex)) {
                            txtRegex.setPrefix_regex("^" + preRegex + "$");
                        }
                    }
                    PreferenceStore.putString("txt_parser_regex", regex);
                }
            } catch (Exception e) {
            }
        }
        if (this.regexList == null || this.regexList.size() == 0) {
            this.regexList = defaultRules;
        }
    }

    /**
     * Finds the first match of regexStr in title and inserts a space at the match's end unless a
     * space is already there. With title "AB12CD" and a match covering "AB12", end is 4 and the
     * result is "AB12 CD". A match that reaches the end of the title adds nothing, because i never
     * equals chars.length.
     */
    private String addSpaceAfterPrefix(String title, String regexStr) {
        StringBuilder stringBuilder = new StringBuilder();
        Matcher matcher = Pattern.compile(regexStr).matcher(title);
        if (matcher.find()) {
            int end = matcher.end();
            char[] chars = title.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (i == end && chars[i] != ' ') {
                    stringBuilder.append(' ');
                }
                stringBuilder.append(chars[i]);
            }
            title = stringBuilder.toString();
        }
        return title;
    }

    /**
     * Collapses each run of whitespace to one space, then adds a space after the chosen rule's
     * prefix if the rule has one. With matchedIndex -1 or no prefix pattern, only the collapsing
     * applies.
     */
    private String normalizeTitle(String src) {
        String temp = src.replaceAll("\\s+", " ");
        if (this.matchedIndex < 0 || this.matchedIndex >= this.regexList.size()) {
            return temp;
        }
        String prefixRegex = this.regexList.get(this.matchedIndex).getPrefix_regex();
        if (TextUtils.isEmpty(prefixRegex)) {
            return temp;
        }
        return addSpaceAfterPrefix(temp, prefixRegex);
    }

    /**
     * Opens the file for this call only, seeks to start and reads end - start bytes, returning
     * them undecoded in the charset from getCharset. On an IOException the error is printed and an
     * empty array is returned, and the file is closed in finally.
     */
    public byte[] readChapterBytes(TxtChapter txtChapter) {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(this.file, "r");
            randomAccessFile.seek(txtChapter.start);
            int length = (int) (txtChapter.end - txtChapter.start);
            byte[] buffer = new byte[length];
            randomAccessFile.read(buffer, 0, length);
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(randomAccessFile);
        }
        return new byte[0];
    }

    public Charset getCharset() {
        return this.charset;
    }

    /**
     * Chapters are contiguous byte ranges [start, end) in the file, read in blocks of at most
     * 524288 bytes.
     */
    public List<TxtChapter> parseChapters() throws IOException {
        List<TxtChapter> resultList = new ArrayList<>();
        RandomAccessFile randomAccessFile = new RandomAccessFile(this.file, "r");
        try {
        // detectRegex rewinds to 0 itself, so the block loop below starts at the file's first
        // byte.
        boolean hasRegex = detectRegex(randomAccessFile);
        byte[] buffer = new byte[524288];
        // File offset of buffer[0] for the current block. It advances by the possibly trimmed len,
        // so it stays equal to the file pointer at the top of each pass.
        long currentLen = 0;
        // Counts blocks read, and every 15th block triggers a GC request below.
        int bOver15 = 0;
        // Counts headings and chunks across all blocks, but only the chunk titles use it.
        int curChapterIdx = 0;
        while (true) {
            int len = randomAccessFile.read(buffer, 0, buffer.length);
            if (len > 0) {
                bOver15++;
                if (hasRegex) {
                    // A block that decodes to no complete character (complete is 0) is used as
                    // read. Otherwise, for example, len 524288 and complete 524286 set len to
                    // 524286 and seek to currentLen + 524286.
                    int complete = decodableLength(buffer, len);
                    if (complete > 0 && complete < len) {
                        // Trailing bytes of a split character are read again with the next block.
                        len = complete;
                        randomAccessFile.seek(currentLen + len);
                    }
                    // Headings are found by char index in this string, and byte offsets come from
                    // re-encoding substrings with the same charset.
                    String flush = new String(buffer, 0, len, this.charset);
                    Matcher match = this.pattern.matcher(flush);
                    // Char index in flush where the latest heading handled in this block begins;
                    // text before it has already been assigned to a chapter.
                    int lastIndex = 0;
                    while (match.find()) {
                        curChapterIdx++;
                        int headingStart = match.start();
                        // Either an earlier heading already appeared in this block or the heading
                        // begins the file.
                        if (lastIndex != 0 || (headingStart == 0 && currentLen == 0)) {
                            // With a non-empty list, the previous chapter's heading began at
                            // lastIndex in this block. Its end is therefore its start plus the
                            // byte length of the text up to this heading, and the new chapter
                            // starts at that end.
                            if (resultList.size() != 0) {
                                String chapterContent = flush.substring(lastIndex, match.start());
                                lastIndex += chapterContent.length();
                                TxtChapter txtChapter = resultList.get(resultList.size() - 1);
                                txtChapter.end = txtChapter.start + ((long) chapterContent.getBytes(this.charset).length);
                                TxtChapter curChapter = new TxtChapter();
                                curChapter.title = normalizeTitle(match.group());
                                curChapter.start = txtChapter.end;
                                resultList.add(curChapter);
                            } else {
                                // A heading at the very start of the file opens the first chapter
                                // at offset 0. Its end stays 0 until later code adds to it or sets
                                // it.
                                TxtChapter firstChapter = new TxtChapter();
                                firstChapter.title = normalizeTitle(match.group());
                                firstChapter.start = 0;
                                resultList.add(firstChapter);
                            }
                        } else {
                            // First heading handled in this block, not at the file start. The text
                            // before it either precedes every heading in the file or continues the
                            // chapter left open by the previous block.
                            String leadingText = flush.substring(lastIndex, headingStart);
                            lastIndex += leadingText.length();
                            if (currentLen == 0 && resultList.size() == 0) {
                                // Text before the first heading becomes a prologue chapter
                                TxtChapter prologue = new TxtChapter();
                                prologue.title = "\u5e8f\u7ae0";
                                prologue.start = 0;
                                // The prologue covers bytes [0, byte length of the leading text),
                                // and the first heading's chapter starts right after it.
                                prologue.end = leadingText.getBytes(this.charset).length;
                                resultList.add(prologue);
                                TxtChapter firstChapter = new TxtChapter();
                                firstChapter.title = normalizeTitle(match.group());
                                firstChapter.start = prologue.end;
                                resultList.add(firstChapter);
                            } else {
                                // lastChapter.end already holds the offset it has reached: the
                                // previous block's end from the update after each block, or 0 for
                                // a chapter opened at file start. Adding the leading text's bytes
                                // moves it to this heading's offset.
                                TxtChapter lastChapter = resultList.get(resultList.size() - 1);
                                lastChapter.end += (long) leadingText.getBytes(this.charset).length;
                                TxtChapter startC = new TxtChapter();
                                startC.title = normalizeTitle(match.group());
                                startC.start = lastChapter.end;
                                startC.end = startC.start;
                                resultList.add(startC);
                            }
                        }
                    }
                } else {
                    // No heading pattern: split into chunks of about 10 KB ending at a line break
                    long currentLenTemp = currentLen;
                    int beginBufIdx = 0;
                    int curLen = len;
                    while (curLen > 0) {
                        curChapterIdx++;
                        // More than 10240 bytes remain, so the chunk takes 10240 bytes and then
                        // extends to the next newline byte (10) or to the block's end. No chunk
                        // therefore crosses a block boundary.
                        if (curLen > 10240) {
                            int endBufIdx = beginBufIdx + 10240;
                            while (true) {
                                if (endBufIdx >= len) {
                                    endBufIdx = len;
                                    break;
                                } else if (buffer[endBufIdx] == 10) {
                                    break;
                                } else {
                                    endBufIdx++;
                                }
                            }
                            TxtChapter chunk = new TxtChapter();
                            chunk.title = "\u7b2c" + curChapterIdx + "\u7ae0";
                            // Later chunks start at the previous end. For example, a first chunk
                            // [0, 10300) is followed by one starting at 10300, so the newline byte
                            // at 10300 begins the next chunk.
                            chunk.start = beginBufIdx + currentLenTemp;
                            chunk.end = currentLenTemp + ((long) endBufIdx);
                            resultList.add(chunk);
                            curLen -= endBufIdx - beginBufIdx;
                            beginBufIdx = endBufIdx;
                        } else {
                            // The remaining 10240 bytes or fewer form one chunk ending at len. For
                            // example, with 8000 bytes left after a cut at 516288, it covers block
                            // bytes [516288, 524288).
                            TxtChapter lastChunk = new TxtChapter();
                            lastChunk.title = "\u7b2c" + curChapterIdx + "\u7ae0";
                            lastChunk.start = currentLenTemp + ((long) beginBufIdx);
                            lastChunk.end = currentLenTemp + ((long) len);
                            resultList.add(lastChunk);
                            curLen = 0;
                        }
                    }
                }
                // Advances by the trimmed len, matching the seek that re-reads a split character.
                currentLen += (long) len;
                if (hasRegex) {
                    // Each block ends by stretching the open chapter to the block's end, and
                    // leading text in the next block is added on top of this.
                    resultList.get(resultList.size() - 1).end = currentLen;
                }
                // Every 15th block asks for garbage collection and finalization.
                if (bOver15 % 15 == 0) {
                    System.gc();
                    System.runFinalization();
                }
            } else {
                // At end of file read returns -1, so this is the normal exit. The file is closed
                // here and again by finally, and an empty file yields an empty list.
                closeQuietly(randomAccessFile);
                System.gc();
                System.runFinalization();
                return resultList;
            }
        }
        } finally {
            closeQuietly(randomAccessFile);
        }
    }
}
