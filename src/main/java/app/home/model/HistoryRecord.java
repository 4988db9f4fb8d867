/*
 * Stores one reading or playback history entry in a flat form that fastjson2 maps to snake_case
 * keys, and converts it to and from typed forms built on HistoryBase's shared fields. ComicHistory
 * adds a page index and offset, BookHistory a page index and character index, AudioBookHistory a
 * position, and VideoHistory a position plus path index and path position. The record converts to
 * all four typed forms but can be built from the comic, book and audio forms only, each conversion
 * copying field by field. The flat position field is shared, doubling as BookHistory's charIndex,
 * and copyFrom merges another record into this one.
 */
package app.home.model;

@com.alibaba.fastjson2.annotation.JSONType
public class HistoryRecord {
    @com.alibaba.fastjson2.annotation.JSONField(name = "type")
    public int type;

    @com.alibaba.fastjson2.annotation.JSONField(name = "cartoon_id")
    public int cartoonId;

    @com.alibaba.fastjson2.annotation.JSONField(name = "episode_count")
    public int episodeCount;


    @com.alibaba.fastjson2.annotation.JSONField(name = "episode_id")
    public int episodeId;

    @com.alibaba.fastjson2.annotation.JSONField(name = "episode_index")
    public int episodeIndex;

    @com.alibaba.fastjson2.annotation.JSONField(name = "author")
    public String author;

    @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
    public String imageUrl;

    @com.alibaba.fastjson2.annotation.JSONField(name = "name")
    public String name;

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public int status;


    @com.alibaba.fastjson2.annotation.JSONField(name = "operating_time")
    public long operatingTime;

    /**
     * No JSONField annotation; isRemoved reads -1 as removed. The constructors and copyFrom copy
     * it, but none of the to...History conversions do, so a typed form always starts with
     * historyStatus 0.
     */
    public int historyStatus;

    @com.alibaba.fastjson2.annotation.JSONField(name = "page_index")
    public int pageIndex;


    /**
     * Only the comic conversions read or write it.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "offset")
    public float offset;

    /**
     * Shared by several forms: toBookHistory turns it into charIndex, toAudioBookHistory and
     * toVideoHistory copy it as position, and the book and audio constructors write it back.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "position")
    public long position;

    /**
     * pathIndex and pathPosition reach only VideoHistory and copyFrom; no constructor fills them
     * from a typed form.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "path_index")
    public long pathIndex;

    @com.alibaba.fastjson2.annotation.JSONField(name = "path_position")
    public long pathPosition;

    /**
     * Book form: adds a page index and charIndex to the shared fields.
     */
    public static class BookHistory extends HistoryBase {
        public int pageIndex;

        @Override
        public String toString() {
            return "BookHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoonId +
                    ", episode_count=" + episodeCount +
                    ", episode_id=" + episodeId +
                    ", episode_index=" + episodeIndex +
                    ", author='" + author + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operatingTime +
                    ", history_status=" + historyStatus +
                    ", page_index=" + pageIndex +
                    ", char_index=" + charIndex +
                    '}';
        }

        /**
         * Maps to HistoryRecord.position in both directions.
         */
        public long charIndex;

        public BookHistory() {
            super();
        }
    }

    /**
     * Video form: a position plus pathIndex and pathPosition, all three filled by toVideoHistory.
     */
    public static class VideoHistory extends HistoryBase {

        public long position;

        public long pathIndex;

        public long pathPosition;

        public VideoHistory() {
            super();
        }

        @Override
        public String toString() {
            return "VideoHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoonId +
                    ", episode_count=" + episodeCount +
                    ", episode_id=" + episodeId +
                    ", episode_index=" + episodeIndex +
                    ", author='" + author + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operatingTime +
                    ", history_status=" + historyStatus +
                    ", position=" + position +
                    ", path_index=" + pathIndex +
                    ", path_position=" + pathPosition +
                    '}';
        }
    }

    /**
     * Copies the shared fields plus pageIndex and offset into a new ComicHistory; position and
     * both path fields are dropped.
     */
    public ComicHistory toComicHistory() {
        ComicHistory history = new ComicHistory();

        history.type = type;
        history.cartoonId = cartoonId;
        history.episodeCount = episodeCount;
        history.episodeId = episodeId;
        history.episodeIndex = episodeIndex;
        history.author = author;
        history.imageUrl = imageUrl;
        history.name = name;
        history.status = status;
        history.operatingTime = operatingTime;
        history.pageIndex = pageIndex;
        history.offset = offset;

        return history;
    }

    /**
     * Copies the shared fields and pageIndex, and moves position into charIndex, so position 1234
     * becomes charIndex 1234; offset is not carried.
     */
    public BookHistory toBookHistory() {
        BookHistory history = new BookHistory();

        history.type = type;
        history.cartoonId = cartoonId;
        history.episodeCount = episodeCount;
        history.episodeId = episodeId;
        history.episodeIndex = episodeIndex;
        history.author = author;
        history.imageUrl = imageUrl;
        history.name = name;
        history.status = status;
        history.operatingTime = operatingTime;
        history.pageIndex = pageIndex;
        history.charIndex = position;

        return history;
    }

    /**
     * Copies the shared fields and position; pageIndex and offset are not carried.
     */
    public AudioBookHistory toAudioBookHistory() {
        AudioBookHistory history = new AudioBookHistory();

        history.type = type;
        history.cartoonId = cartoonId;
        history.episodeCount = episodeCount;
        history.episodeId = episodeId;
        history.episodeIndex = episodeIndex;
        history.author = author;
        history.imageUrl = imageUrl;
        history.name = name;
        history.status = status;
        history.operatingTime = operatingTime;
        history.position = position;

        return history;
    }

    /**
     * Copies the shared fields, position, pathIndex and pathPosition; pageIndex and offset are not
     * carried.
     */
    public VideoHistory toVideoHistory() {
        VideoHistory history = new VideoHistory();

        history.type = type;
        history.cartoonId = cartoonId;
        history.episodeCount = episodeCount;
        history.episodeId = episodeId;
        history.episodeIndex = episodeIndex;
        history.author = author;
        history.imageUrl = imageUrl;
        history.name = name;
        history.status = status;
        history.operatingTime = operatingTime;
        history.position = position;
        history.pathIndex = pathIndex;
        history.pathPosition = pathPosition;

        return history;
    }

    /**
     * Leaves every field at its default, so historyStatus is 0 and isRemoved returns false.
     */
    public HistoryRecord() {
    }

    /**
     * Builds a flat record from a comic entry, historyStatus included; position and both path
     * fields stay 0.
     */
    public HistoryRecord(ComicHistory history) {
        this.type = history.type;
        this.cartoonId = history.cartoonId;
        this.episodeCount = history.episodeCount;
        this.episodeId = history.episodeId;
        this.episodeIndex = history.episodeIndex;
        this.author = history.author;
        this.imageUrl = history.imageUrl;
        this.name = history.name;
        this.status = history.status;
        this.operatingTime = history.operatingTime;
        this.historyStatus = history.historyStatus;
        this.pageIndex = history.pageIndex;
        this.offset = history.offset;
    }

    /**
     * Builds from a book entry, putting charIndex into position, so toBookHistory then gives back
     * the same character index; offset stays 0.
     */
    public HistoryRecord(BookHistory history) {
        this.type = history.type;
        this.cartoonId = history.cartoonId;
        this.episodeCount = history.episodeCount;
        this.episodeId = history.episodeId;
        this.episodeIndex = history.episodeIndex;
        this.author = history.author;
        this.imageUrl = history.imageUrl;
        this.name = history.name;
        this.status = history.status;
        this.operatingTime = history.operatingTime;
        this.historyStatus = history.historyStatus;
        this.pageIndex = history.pageIndex;
        this.position = history.charIndex;
    }

    /**
     * Builds from an audio entry, copying position; pageIndex and offset stay 0.
     */
    public HistoryRecord(AudioBookHistory history) {
        this.type = history.type;
        this.cartoonId = history.cartoonId;
        this.episodeCount = history.episodeCount;
        this.episodeId = history.episodeId;
        this.episodeIndex = history.episodeIndex;
        this.author = history.author;
        this.imageUrl = history.imageUrl;
        this.name = history.name;
        this.status = history.status;
        this.operatingTime = history.operatingTime;
        this.historyStatus = history.historyStatus;
        this.position = history.position;
    }

    /**
     * Private and abstract, so outside code reaches these shared fields only through the public
     * subclasses.
     */
    private static abstract class HistoryBase {
        public int type;

        public int cartoonId;

        public int episodeCount;

        public int episodeId;

        public int episodeIndex;

        public String author;

        public String imageUrl;

        public String name;

        public int status;

        public long operatingTime;

        public int historyStatus;

    }

    /**
     * Overwrites every field from the other record except cartoonId, which this record keeps; a
     * null argument throws NullPointerException on the first read.
     */
    public void copyFrom(HistoryRecord from) {
        this.type = from.type;
        this.episodeCount = from.episodeCount;
        this.episodeId = from.episodeId;
        this.episodeIndex = from.episodeIndex;
        this.author = from.author;
        this.imageUrl = from.imageUrl;
        this.name = from.name;
        this.status = from.status;
        this.operatingTime = from.operatingTime;
        this.historyStatus = from.historyStatus;
        this.pageIndex = from.pageIndex;
        this.offset = from.offset;
        this.position = from.position;
        this.pathIndex = from.pathIndex;
        this.pathPosition = from.pathPosition;

    }

    /**
     * Only historyStatus -1 marks a removed entry; the default 0 and any other value count as
     * present.
     */
    public boolean isRemoved() {
        return this.historyStatus == -1;
    }

    /**
     * 漫画
     */
    public static class ComicHistory extends HistoryBase {
        /**
         * 漫画
         */
        public int pageIndex;

        /**
         * Copied to and from HistoryRecord.offset.
         */
        public float offset;

        public ComicHistory() {
        }

        @Override
        public String toString() {
            return "ComicHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoonId +
                    ", episode_count=" + episodeCount +
                    ", episode_id=" + episodeId +
                    ", episode_index=" + episodeIndex +
                    ", author='" + author + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operatingTime +
                    ", history_status=" + historyStatus +
                    ", page_index=" + pageIndex +
                    ", offset=" + offset +
                    '}';
        }
    }


    /**
     * Printed under the UploadDormeNix label rather than the class name, so search logs by
     * that label.
     */
    @Override
    public String toString() {
        // Lists every flat field, the video path fields and historyStatus included.
        return "UploadDormeNix{" +
                "type=" + type +
                ", cartoon_id=" + cartoonId +
                ", episode_count=" + episodeCount +
                ", episode_id=" + episodeId +
                ", episode_index=" + episodeIndex +
                ", author='" + author + '\'' +
                ", image_url='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", operating_time=" + operatingTime +
                ", page_index=" + pageIndex +
                ", offset=" + offset +
                ", position=" + position +
                ", path_index=" + pathIndex +
                ", path_position=" + pathPosition +
                ", history_status=" + historyStatus +
                '}';
    }

    /**
     * Audio form: adds only a position, mapped both ways to HistoryRecord.position.
     */
    public static class AudioBookHistory extends HistoryBase {
        /**
         * 听书
         */
        public long position;

        public AudioBookHistory() {
        }

        @Override
        public String toString() {
            return "AudioBookHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoonId +
                    ", episode_count=" + episodeCount +
                    ", episode_id=" + episodeId +
                    ", episode_index=" + episodeIndex +
                    ", author='" + author + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operatingTime +
                    ", history_status=" + historyStatus +
                    ", position=" + position +
                    '}';
        }
    }
}
