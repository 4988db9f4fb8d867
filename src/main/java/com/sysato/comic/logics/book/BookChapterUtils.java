/*
 * Loads chapter text for a FileUploadResult on pooled background tasks and splits that text into
 * page-start offsets for display. requestLoad deduplicates by source through taskMap, so a repeat
 * request for a source still in flight only swaps the callback. runTask reads a local file or
 * fetches a URL, and the main-looper handler hands the result to completeTask, which unregisters
 * the task, calls back and recycles it. The instance side keeps one chapter's text, computes page
 * starts from ChapterTextPaint metrics into breaks, and moves offset between them. readNextLine
 * then consumes the current page line by line, so resetLine must run before each page's first
 * line.
 */
package com.sysato.comic.logics.book;

import task.ManagedTask;
import task.TaskQueues;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import net.valvovik.FileUploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BookChapterUtils {

    private static BookChapterUtils instance;
    /**
     * Guards reads and replacement of breaks and the offset changes made with them; the text
     * builder and the per-line cursor fields are changed outside it.
     */
    private static final Object lock = new Object();

    /**
     * Text index of the first character of the current page; the pagination methods set it to a
     * value taken from breaks, while setOffset accepts any index.
     */
    public int offset;
    public StringBuilder text = new StringBuilder();
    /**
     * Page start indices appended by computeBreaks, each the text index where a page begins.
     */
    private ConcurrentLinkedQueue breaks = new ConcurrentLinkedQueue();
    /**
     * Holds vertical space already used on the current page by readNextLine, in pixels, and is
     * compared against viewHeight.
     */
    private int lineWidth;
    /**
     * Index of the next '\n' the reader will reach, or -1 when none remains; resetLine sets it to
     * offset so the first readNextLine of a page searches again.
     */
    public int nextNewline;
    /**
     * Exclusive end of the paragraph readNextLine is measuring: the newline index, or the text
     * length for the last paragraph.
     */
    public int lineEnd;
    /**
     * Characters read from offset on the current page, counting each newline passed; advanceOffset
     * adds it to offset to turn the page.
     */
    public int consumed;

    private static final LinkedList taskPool = new LinkedList();
    /**
     * Maps each source with a task in flight to that task; the entry lives from requestLoad until
     * completeTask, which is what lets a repeat request find it.
     */
    private static final HashMap taskMap = new HashMap();
    private static final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so successful loads reach their callback there; only the
            // message code posted by runTask is handled.
            if (msg.what == 65537) finishTask((ContentLoadTask) msg.obj);
        }
    };

    static {
        // libLoaded records whether the native parser could be loaded so parseBytes can skip the
        // native step without it; the two tags cap concurrent local reads at 5 and network fetches
        // at 2.
        boolean loaded;
        try {
            System.loadLibrary("parser");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        libLoaded = loaded;
        TaskQueues.setMaxConcurrent("local_chapter_content_task", 5);
        TaskQueues.setMaxConcurrent("web_chapter_content_task", 2);
    }

    /**
     * The secondary argument becomes requestLoad's raw flag and loadFromWeb becomes its secondary
     * flag, so loadFromWeb true selects the local queue and the cached-file read in runTask.
     */
    public static void load(FileUploadResult fileUploadResult, boolean secondary, boolean loadFromWeb, ContentCallback callback) {
        requestLoad(fileUploadResult, secondary, loadFromWeb, callback);
    }

    public static BookChapterUtils getInstance() {
        if (instance == null)
            synchronized (BookChapterUtils.class) {
                if (instance == null) instance = new BookChapterUtils();
            }
        return instance;
    }

    public static native byte[] nativeParseData(byte[] data, int length);

    /**
     * init does not reset content on a reused task, but runTask overwrites it before it is read.
     */
    private static ContentLoadTask obtainTask(FileUploadResult fileUploadResult, boolean raw, boolean secondary, ContentCallback callback) {
        synchronized (taskPool) {
            ContentLoadTask task = (ContentLoadTask) taskPool.poll();
            if (task == null) return new ContentLoadTask(fileUploadResult, raw, secondary, callback);
            task.init(fileUploadResult, raw, secondary, callback);
            return task;
        }
    }

    /**
     * Clearing source and callback first keeps pooled tasks from holding a source or caller.
     */
    private static void recycleTask(ContentLoadTask task) {
        if (task == null) return;
        task.recycle();
        synchronized (taskPool) {
            taskPool.addLast(task);
        }
    }

    private static ContentLoadTask findTask(FileUploadResult fileUploadResult) {
        synchronized (taskMap) {
            return (ContentLoadTask) taskMap.get(fileUploadResult);
        }
    }

    private static void putTask(FileUploadResult fileUploadResult, ContentLoadTask task) {
        HashMap contentLoadTaskHashMap = taskMap;
        synchronized (contentLoadTaskHashMap) {
            taskMap.put(fileUploadResult, task);
        }
    }

    private static void removeTask(FileUploadResult fileUploadResult) {
        HashMap contentLoadTaskHashMap = taskMap;
        synchronized (contentLoadTaskHashMap) {
            taskMap.remove(fileUploadResult);
        }
    }

    /**
     * A task already in flight for this source only gets its callback replaced, so the earlier
     * caller is not notified and the new raw and secondary flags are not applied. Example: two
     * calls for one source before the first finishes run one load and call only the second
     * callback.
     */
    private static void requestLoad(FileUploadResult fileUploadResult, boolean raw, boolean secondary, ContentCallback callback) {
        ContentLoadTask existingTask = findTask(fileUploadResult);
        if (existingTask == null) {
            ContentLoadTask newTask = obtainTask(fileUploadResult, raw, secondary, callback);
            putTask(fileUploadResult, newTask);
            TaskQueues.executeTagged(secondary ? "local_chapter_content_task" : "web_chapter_content_task", newTask);
        } else existingTask.setCallback(callback);
    }

    /**
     * These package-level wrappers let the nested task reach the private helpers below.
     */
    static String loadCachedText(String filePath) {
        return readFileIfExists(filePath);
    }

    static String downloadAltUrl(FileUploadResult fileUploadResult) {
        return fetchAltUrl(fileUploadResult);
    }

    static String downloadMainUrl(FileUploadResult fileUploadResult) {
        return fetchMainUrl(fileUploadResult);
    }

    static Handler getHandler() {
        return handler;
    }

    static void finishTask(ContentLoadTask contentLoadTask) {
        completeTask(contentLoadTask);
    }

    /**
     * Lays out the whole text and appends to the given queue each index where the next line would
     * overflow viewHeight, returning that same queue. Each pass either places one line, adding
     * charHeight plus paragraphSpacing after a newline or lineSpacing otherwise, or records i as a
     * page start and resets height. Example: viewHeight 100, charHeight 30, lineSpacing 15: the
     * first lines end at 30 and 75 (height 45, then 90), the third would end at 120, so its start
     * index becomes a break.
     */
    private ConcurrentLinkedQueue computeBreaks(ConcurrentLinkedQueue breaks) {
        ChapterTextPaint paint = ChapterTextPaint.getInstance();
        int length = text.length();
        int hSpace = paint.viewHeight;
        int height = 0;
        int newlineIdx = 0;
        int lineNum = 0;
        int i = 0;
        while (i < length) {
            int nextHeight = height + paint.charHeight;
            if (nextHeight > hSpace) {
                breaks.add(i);
                height = 0;
            } else {
                int lineEnd;
                if (i == newlineIdx) {
                    // Reaching the last known newline index means a new paragraph starts; a -1
                    // result makes the rest of the text the final paragraph.
                    newlineIdx = text.indexOf("\n", newlineIdx);
                    lineEnd = newlineIdx == -1 ? length : newlineIdx;
                } else lineEnd = lineNum;
                // Lets measureBreak reserve the indent width on a paragraph's first line.
                boolean isLineStart = i <= 0 || text.charAt(i - 1) == '\n';
                int breakIndex = paint.measureBreak(text, i, lineEnd, paint.viewWidth, isLineStart);
                if (breakIndex > 0) i += breakIndex;
                // Landing on the newline ends the paragraph: the newline is skipped and newlineIdx
                // moves past it so the next pass searches again.
                if (i == newlineIdx) {
                    i++;
                    newlineIdx++;
                    height = nextHeight + paint.paragraphSpacing;
                    lineNum = lineEnd;
                } else {
                    height = nextHeight + paint.lineSpacing;
                    lineNum = lineEnd;
                }
            }
        }
        return breaks;
    }

    /**
     * Exact-value linear search; -1 when target is not a recorded page start.
     */
    private int indexOfBreak(Integer[] breaks, int target) {
        for (int i = 0, length = breaks.length; i < length; ++i) {
            if (target == breaks[i]) return i;
        }
        return -1;
    }

    /**
     * Adds a 0 to the existing queue and computes breaks after it, then moves offset to the last
     * page start, so the view sits on the final page after appending.
     */
    public void append(String text) {
        this.text.append(text);
        synchronized (lock) {
            breaks.add(0);
            breaks = computeBreaks(breaks);
            int breakCount = breaks.size();
            Integer[] breakArray = new Integer[breakCount];
            breaks.toArray(breakArray);
            offset = breakArray[breakCount - 1];
        }
    }

    /**
     * Setting nextNewline to offset makes the first readNextLine of the page look up the paragraph
     * end from the page start.
     */
    public void resetLine() {
        lineWidth = 0;
        consumed = 0;
        nextNewline = offset;
    }

    /**
     * Recomputes page starts into a fresh queue outside the lock, then puts offset on the page
     * that contains it. The branch depends on whether the current page index in the old breaks
     * lies in the first half. Example: new starts 0, 400, 820 and offset 500: the forward scan
     * finds 400 ≤ 500 < 820 and the backward scan finds 400 first, so both give index 1 and offset
     * 400.
     */
    public void rebuildBreaks() {
        ConcurrentLinkedQueue seed = new ConcurrentLinkedQueue();
        seed.add(0);
        ConcurrentLinkedQueue computed = computeBreaks(seed);
        synchronized (lock) {
            // getBreakIndex still reads the old queue because breaks is replaced only inside the
            // branches; the monitor is reentrant, so taking lock again there is allowed.
            if (getBreakIndex() < breaks.size() >> 1) {
                breaks = computed;
                int count = computed.size();
                Integer[] arr = new Integer[count];
                computed.toArray(arr);
                int chosen = 0;
                for (int i = 0; i < count - 1; ++i) {
                    int start = arr[i];
                    int end = arr[i + 1];
                    if (offset >= start && offset < end) {
                        chosen = i;
                        break;
                    }
                }
                chooseBreak(chosen);
            } else {
                breaks = computed;
                int count = computed.size();
                Integer[] arr = new Integer[count];
                computed.toArray(arr);
                int chosen = 0;
                for (int i = count - 1; i >= 0; --i) {
                    if (offset >= arr[i]) {
                        chosen = i;
                        break;
                    }
                }
                chooseBreak(chosen);
            }
        }
    }

    /**
     * Breaks are not recomputed here; they keep their old values until append, appendText or
     * rebuildBreaks runs.
     */
    public void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
    }

    public void reset() {
        lineWidth = 0;
        offset = 0;
        nextNewline = 0;
        lineEnd = 0;
        consumed = 0;
        synchronized (lock) {
            breaks.clear();
        }
        text.setLength(0);
    }

    public void setOffset(int position) {
        offset = position;
    }

    /**
     * Turns the page by moving offset past what the last page's readNextLine calls consumed; it
     * returns false and leaves offset alone when that would reach the end of the text. consumed is
     * not cleared here, so resetLine must follow.
     */
    public boolean advanceOffset() {
        if (offset + consumed < text.length()) {
            offset += consumed;
            return true;
        }
        return false;
    }

    /**
     * Works only when offset is exactly a recorded page start; on the first page or an unrecorded
     * offset it returns false.
     */
    public boolean previousBreak() {
        synchronized (lock) {
            Integer[] breakArray = new Integer[breaks.size()];
            breaks.toArray(breakArray);
            int index = indexOfBreak(breakArray, offset);
            if (index > 0) {
                offset = breakArray[index - 1];
                return true;
            } else {
                return false;
            }
        }
    }

    public int getCharCount() {
        return consumed;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Percentage of text up to the end of the current page; example: offset 300, consumed 200,
     * length 1000 gives 50.0.
     */
    public float getProgress() {
        if (text.length() > 0) return ((float) (offset + consumed)) / text.length() * 100.0f;
        return 0.0f;
    }

    // Returns 0 when the text or the page is exhausted, 5 at a paragraph end,
    // 3 when more text follows, and 1 otherwise.
    public final byte readNextLine(StringBuilder lineBuffer) {
        // Example: for "ab\ncd" with offset 0 the first call finds the newline at 2, reads "ab",
        // steps over the newline to consumed 3 and returns 5; the second call finds no further
        // newline, reads "cd" to consumed 5 and returns 1.
        if (offset + consumed >= text.length()) return 0;
        ChapterTextPaint paint = ChapterTextPaint.getInstance();
        // The line's glyph height is charged before reading, so a line that would cross viewHeight
        // is refused; spacing is added after the line is read.
        lineWidth += paint.charHeight;
        if (lineWidth > paint.viewHeight) return 0;
        int start = offset + consumed;
        if (start == nextNewline) {
            nextNewline = text.indexOf("\n", nextNewline);
            lineEnd = nextNewline == -1 ? text.length() : nextNewline;
        }
        // The indent is used only when it is non-empty and the line starts a paragraph;
        // measureBreak then narrows the width by the indent.
        boolean isLineStart = paint.indent.length() > 0 && (start <= 0 || text.charAt(start - 1) == '\n');
        int breakIndex = paint.measureBreak(text, start, lineEnd, paint.viewWidth, isLineStart);
        byte result = 1;
        if (breakIndex > 0) {
            lineBuffer.append(text, start, start + breakIndex);
            // Trimming runs before the indent is inserted so the indent survives.
            ChapterTextPaint.trimSpaces(lineBuffer);
            consumed += breakIndex;
            if (isLineStart) lineBuffer.insert(0, paint.indent);
        }
        // Stepping nextNewline past the newline makes the next call's start equal to it, which
        // triggers the search for the following paragraph end.
        if (offset + consumed == nextNewline) {
            ++consumed;
            ++nextNewline;
            lineWidth += paint.paragraphSpacing;
            result = 5;
        } else {
            if (offset + consumed < text.length()) result = 3;
            lineWidth += paint.lineSpacing;
        }
        return result;
    }

    public int getBreakCount() {
        synchronized (lock) {
            // One page is reported while breaks is null.
            if (breaks == null) return 1;
            return breaks.size();
        }
    }

    public int getBreakIndex() {
        synchronized (lock) {
            if (breaks == null) return 0;
            Integer[] breakArray = new Integer[breaks.size()];
            breaks.toArray(breakArray);
            int index = indexOfBreak(breakArray, offset);
            // An offset that is not a page start is reported as page 0.
            return index > 0 ? index : 0;
        }
    }

    private void chooseBreak(int index) {
        applyBreak(new Integer[breaks.size()], index);
    }

    private void applyBreak(Integer[] breakArray, int index) {
        breaks.toArray(breakArray);
        // An index outside the array falls back to the first page start.
        offset = breakArray[index < breakArray.length && index >= 0 ? index : 0];
    }

    /**
     * Repaginates like append but keeps the reading position: with offset above 0 it moves to the
     * last page start strictly below offset, otherwise the argument is used as a page index.
     * Example: starts 0, 400, 820 and offset 500 move to 400.
     */
    public void appendText(String text, int offset) {
        this.text.append(text);
        synchronized (lock) {
            breaks.add(0);
            breaks = computeBreaks(breaks);
            if (this.offset > 0) {
                int count = breaks.size();
                Integer[] arr = new Integer[count];
                breaks.toArray(arr);
                int chosen = 0;
                for (int i = count - 1; i >= 0; --i) {
                    if (this.offset > arr[i]) {
                        chosen = i;
                        break;
                    }
                }
                this.offset = arr[chosen];
            } else chooseBreak(offset);
        }
    }

    /**
     * Leaves breaks and offset unchanged.
     */
    public void clearText() {
        this.text.setLength(0);
    }

    /**
     * Set once by the static initializer.
     */
    private static boolean libLoaded;

    /**
     * Returns null when opening or reading fails.
     */
    private static String readFileText(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String content = readStream(fileInputStream);
            fileInputStream.close();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes the whole byte array through parseBytes.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int len; (len = inputStream.read(buffer)) != -1; )
                outputStream.write(buffer, 0, len);
            outputStream.close();
            byte[] result = outputStream.toByteArray();
            return parseBytes(result);
        } catch (IOException e) {
            e.printStackTrace();
            inputStream.close();
            return null;
        } finally {
            outputStream.close();
        }
    }

    /**
     * When the native library loaded, the array is passed to nativeParseData before being decoded
     * with the platform default charset.
     */
    private static String parseBytes(byte[] textBytes) {
        if (textBytes == null) return null;
        if (libLoaded) nativeParseData(textBytes, textBytes.length);
        return new String(textBytes);
    }

    /**
     * A file that exists but reads as null or empty is deleted, so later loads no longer find it;
     * null is returned for a missing, empty or unreadable file.
     */
    private static String readFileIfExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String content = readFileText(file);
            if (!TextUtils.isEmpty(content)) return content;
            file.delete();
        }
        return null;
    }

    /**
     * Returns null unless the response is a byte array; the fetch blocks the calling worker
     * thread.
     */
    private static String fetchAltUrl(FileUploadResult fileUploadResult) {
        Object result = WebTasks.fetchSync(new HttpRequest(fileUploadResult.simplifiedFileUrl).setRawData(true), null);
        if (result instanceof byte[]) return parseBytes((byte[]) result);
        return null;
    }

    /**
     * Same as fetchAltUrl but requests the data field instead of simplifiedFileUrl.
     */
    private static String fetchMainUrl(FileUploadResult fileUploadResult) {
        Object result = WebTasks.fetchSync(new HttpRequest(fileUploadResult.data).setRawData(true), null);
        if (result instanceof byte[]) return parseBytes((byte[]) result);
        return null;
    }

    /**
     * The task is unregistered before the callback runs, so a request made from inside the
     * callback starts a fresh task. When runTask finds no content this runs on the worker thread,
     * and the callback receives the null or empty value there instead of on the main thread.
     */
    private static void completeTask(ContentLoadTask contentLoadTask) {
        if (contentLoadTask == null) return;
        removeTask(contentLoadTask.source);
        if (contentLoadTask.callback != null) contentLoadTask.callback.onContentLoaded(contentLoadTask.content);
        else if (contentLoadTask.content != null) {
            contentLoadTask.content = null;
            contentLoadTask.source = null;
        }
        recycleTask(contentLoadTask);
    }

    /**
     * One load job: secondary and raw choose the source, and content holds the result until
     * completeTask hands it to the callback.
     */
    private static class ContentLoadTask extends ManagedTask {

        private FileUploadResult source;
        private ContentCallback callback;
        private boolean secondary;
        private String content;
        private boolean raw;

        static String getContent(ContentLoadTask task) {
            return task.content;
        }

        static FileUploadResult getSource(ContentLoadTask task) {
            return task.source;
        }

        static ContentCallback getCallback(ContentLoadTask task) {
            return task.callback;
        }

        static void setContent(ContentLoadTask task, String content) {
            task.content = content;
        }

        static void setSource(ContentLoadTask task, FileUploadResult source) {
            task.source = source;
        }

        @Override
        protected void runTask() {
            // secondary reads a cached file and otherwise fetches a URL; raw picks
            // simplifiedFileUrl over data as the path or address.
            if (secondary) {
                if (raw) content = BookChapterUtils.loadCachedText(source.simplifiedFileUrl);
                else content = BookChapterUtils.loadCachedText(source.data);
            } else if (raw) content = BookChapterUtils.downloadAltUrl(source);
            else content = BookChapterUtils.downloadMainUrl(source);
            if (TextUtils.isEmpty(content)) {
                BookChapterUtils.finishTask(this);
                return;
            }
            // Non-empty content is posted to the main looper, whose handler calls finishTask
            // there.
            Message message = BookChapterUtils.getHandler().obtainMessage(65537);
            message.obj = this;
            BookChapterUtils.getHandler().sendMessage(message);
        }

        /**
         * content is kept; runTask overwrites it on the next use.
         */
        public void recycle() {
            source = null;
            callback = null;
        }

        public void init(FileUploadResult fileUploadResult, boolean raw, boolean secondary, ContentCallback callback) {
            this.source = fileUploadResult;
            this.callback = callback;
            this.secondary = secondary;
            this.raw = raw;
        }

        public void setCallback(ContentCallback callback) {
            this.callback = callback;
        }

        private ContentLoadTask(FileUploadResult fileUploadResult, boolean raw, boolean secondary, ContentCallback callback) {
            this.source = fileUploadResult;
            this.callback = callback;
            this.secondary = secondary;
            this.raw = raw;
        }
    }

    public interface ContentCallback {
        void onContentLoaded(String content);
    }
}
