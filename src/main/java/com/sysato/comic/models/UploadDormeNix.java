/*
 * Builds one flat, fastjson-annotated upload record for reading progress from one of three history
 * shapes: comic, book or audiobook. A caller fills a nested history object and passes it to the
 * matching constructor. That constructor copies the HistoryBase fields and moves the kind-specific
 * progress into the outer page_index, offset and position fields. Outer fields a given kind does
 * not set keep Java defaults of 0, 0.0f or null. The nested history classes carry no JSON
 * annotations, so only the outer object has explicit key mappings.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 用于上传阅读历史的对象。
 */
@JSONType
public class UploadDormeNix {

    /**
     * Comic progress: the comic constructor carries page_index and offset over under the same
     * names.
     */
    public static final class ComicHistory extends HistoryBase {
        public int page_index;

        /**
         * Position inside the page as a float, copied unchanged into the outer float offset.
         */
        public float offset;

        /**
         * Lists the inherited HistoryBase fields and then the comic fields by hand, so a field
         * added to HistoryBase is missing here until it is added to this string.
         */
        @Override
        public final String toString() {
            return "ComicHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoon_id +
                    ", episode_count=" + episode_count +
                    ", episode_id=" + episode_id +
                    ", episode_index=" + episode_index +
                    ", author='" + author + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operating_time +
                    ", history_status=" + history_status +
                    ", page_index=" + page_index +
                    ", offset=" + offset +
                    '}';
        }
    }

    public static final class BookHistory extends HistoryBase {
        public int page_index;

        /**
         * Character position in the text; the book constructor writes it into the outer position
         * field, which has a different name.
         */
        public long char_index;

        @Override
        public final String toString() {
            return "BookHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoon_id +
                    ", episode_count=" + episode_count +
                    ", episode_id=" + episode_id +
                    ", episode_index=" + episode_index +
                    ", author='" + author + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operating_time +
                    ", history_status=" + history_status +
                    ", page_index=" + page_index +
                    ", char_index=" + char_index +
                    '}';
        }
    }

    public static final class AudioBookHistory extends HistoryBase {
        /**
         * Playback position, copied into the same outer position field that book history fills
         * with its character index, so once flattened the number alone does not show which kind it
         * came from.
         */
        public long position;

        @Override
        public final String toString() {
            return "AudioBookHistory{" +
                    "type=" + type +
                    ", cartoon_id=" + cartoon_id +
                    ", episode_count=" + episode_count +
                    ", episode_id=" + episode_id +
                    ", episode_index=" + episode_index +
                    ", author='" + author + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", operating_time=" + operating_time +
                    ", history_status=" + history_status +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * These are the fields shared by all three history kinds. Each UploadDormeNix constructor
     * copies every one of them, so a field added here must be copied in all three constructors.
     */
    public static class HistoryBase {
        public int type;

        public int cartoon_id;

        public int episode_count;

        public int episode_id;

        public int episode_index;

        public String author;

        public String image_url;

        public String name;

        public int status;

        public long operating_time;

        public int history_status;
    }

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "cartoon_id")
    public int cartoon_id;

    @JSONField(name = "episode_count")
    public int episode_count;

    @JSONField(name = "episode_id")
    public int episode_id;

    @JSONField(name = "episode_index")
    public int episode_index;

    @JSONField(name = "author")
    public String author;

    @JSONField(name = "image_url")
    public String image_url;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "operating_time")
    public long operating_time;

    /** 章节第几页 */
    @JSONField(name = "page_index")
    public int page_index;
    /** 漫画：page_index页内的偏移 */
    @JSONField(name = "offset")
    public float offset;

    /**
     * No constructor here sets path_index or path_position, so both stay 0 unless assigned
     * directly; toString still prints them.
     */
    @JSONField(name = "path_index")
    public long path_index;
    @JSONField(name = "path_position")
    public long path_position;

    /** 图书：文字的字符index；录音书：播放位置 */
    @JSONField(name = "position")
    public long position;

    public int history_status;

    /**
     * Leaves every number at 0 and every String null, so fastjson or a caller can create an empty
     * instance and fill fields directly.
     */
    public UploadDormeNix() {
    }

    /**
     * A null history throws NullPointerException on the first field read. Example: page_index 3
     * and offset 0.25 give page_index 3, offset 0.25 and position 0.
     */
    public UploadDormeNix(ComicHistory history) {
        this.type = history.type;
        this.cartoon_id = history.cartoon_id;
        this.episode_count = history.episode_count;
        this.episode_id = history.episode_id;
        this.episode_index = history.episode_index;
        this.author = history.author;
        this.image_url = history.image_url;
        this.name = history.name;
        this.status = history.status;
        this.operating_time = history.operating_time;
        this.history_status = history.history_status;
        this.page_index = history.page_index;
        this.offset = history.offset;
    }

    /**
     * Example: char_index 1520 and page_index 4 give position 1520, page_index 4 and offset 0.0;
     * path fields stay 0.
     */
    public UploadDormeNix(BookHistory history) {
        this.type = history.type;
        this.cartoon_id = history.cartoon_id;
        this.episode_count = history.episode_count;
        this.episode_id = history.episode_id;
        this.episode_index = history.episode_index;
        this.author = history.author;
        this.image_url = history.image_url;
        this.name = history.name;
        this.status = history.status;
        this.operating_time = history.operating_time;
        this.history_status = history.history_status;
        this.page_index = history.page_index;
        this.position = history.char_index;
    }

    /**
     * Only position carries progress, while page_index and offset stay 0. Example: position 93000
     * gives position 93000 and page_index 0.
     */
    public UploadDormeNix(AudioBookHistory history) {
        this.type = history.type;
        this.cartoon_id = history.cartoon_id;
        this.episode_count = history.episode_count;
        this.episode_id = history.episode_id;
        this.episode_index = history.episode_index;
        this.author = history.author;
        this.image_url = history.image_url;
        this.name = history.name;
        this.status = history.status;
        this.operating_time = history.operating_time;
        this.history_status = history.history_status;
        this.position = history.position;
    }

    /**
     * Unlike the nested toString methods, this one includes the two path fields and prints
     * history_status last rather than before the kind-specific fields.
     */
    @Override
    public final String toString() {
        return "UploadDormeNix{" +
                "type=" + type +
                ", cartoon_id=" + cartoon_id +
                ", episode_count=" + episode_count +
                ", episode_id=" + episode_id +
                ", episode_index=" + episode_index +
                ", author='" + author + '\'' +
                ", image_url='" + image_url + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", operating_time=" + operating_time +
                ", page_index=" + page_index +
                ", offset=" + offset +
                ", position=" + position +
                ", path_index=" + path_index +
                ", path_position=" + path_position +
                ", history_status=" + history_status +
                '}';
    }
}
