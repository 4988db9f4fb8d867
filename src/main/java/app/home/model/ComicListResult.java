/*
 * Describes a comic list response: fastjson2 fills the "data" key into an ArrayList of items, each
 * mapping snake_case JSON keys such as img_url or like_count onto camelCase fields. The class
 * carries the MemoryCache annotation and extends RequestResult, whose fields are not declared
 * here.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

/**
 * 列表 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class ComicListResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class ComicItem {
		/**
		 * Each field takes the JSON key named in its annotation; a key absent from the response
		 * leaves an int at 0 and a String at null.
		 */
		@com.alibaba.fastjson2.annotation.JSONField(name = "id")
		public int id;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "title")
		public String title;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "author")
		public String author;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "img_url")
		public String imageUrl;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "like_count")
		public int likeCount;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "watch_count")
		public int watchCount;
		
		/**
		 * Stored as a plain int taken from the JSON number as sent; no conversion to a date or
		 * time type happens here.
		 */
		@com.alibaba.fastjson2.annotation.JSONField(name = "update_time")
		public int updateTime;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "status")
		public int status;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "episodes_count")
		public int episodesCount;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "cover_top_left_icon_url")
		public String coverTopLeftIconUrl;

		@com.alibaba.fastjson2.annotation.JSONField(name = "title_icon_url")
		public String titleIconUrl;

		@com.alibaba.fastjson2.annotation.JSONField(name = "reward_rice")
		public int rewardRice;

		@com.alibaba.fastjson2.annotation.JSONField(name = "superscript_image")
		public String superscriptImage;

		@com.alibaba.fastjson2.annotation.JSONField(name = "update_prompt_str")
		public String updatePromptStr;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "type")
		public int type;

		@com.alibaba.fastjson2.annotation.JSONField(name = "description")
		public String description;
    }
	
	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
	public ArrayList<ComicItem> data;

}
