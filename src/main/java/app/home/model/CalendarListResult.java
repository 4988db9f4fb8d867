package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

import java.util.List;

@json.JsonClass
@LocalCache
@MemoryCache
public class CalendarListResult extends RequestResult {


    @json.JsonField(name = "total_count")
    public int totalCount;


    @json.JsonField(name = "data")
    public List<CalendarItem> data;

    /**
     * Read from the status key. toString prints it as status.
     */
    @json.JsonField(name = "status")
    public String status2;

    /**
     * Read from the timestamp key as an int. toString prints it as timestamp.
     */
    @json.JsonField(name = "timestamp")
    public int timestamp2;

    /**
     * Prints data through List.toString. CalendarItem has no toString of its own here, so items
     * print as default object strings.
     */
    @Override
    public String toString() {
        return "ApiCalenderListResult{" +
                "status='" + status2 + '\'' +
                ", timestamp=" + timestamp2 +
                ", totalCount=" + totalCount +
                ", data=" + data +
                '}';
    }

    @json.JsonClass
    public static class CalendarItem {
        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "horizontal_image_url")
        public String horizontalImageUrl;

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "episodes_count")
        public int episodesCount;

        @json.JsonField(name = "episodes_title")
        public String episodesTitle;

        /**
         * The JSON key is the singular tag, but it holds an array.
         */
        @json.JsonField(name = "tag")
        public String[] tags;

        @json.JsonField(name = "subscript")
        public CalendarSubscript subscript;


        @json.JsonClass
        public static class CalendarSubscript {
            @json.JsonField(name = "color")
            public String color;

            @json.JsonField(name = "words")
            public String words;
        }
    }


}
