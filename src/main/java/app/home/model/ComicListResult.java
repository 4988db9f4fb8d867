package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

/**
 * 列表 数据实体
 *
 */
@json.JsonClass
@MemoryCache
public class ComicListResult extends RequestResult {

    @json.JsonClass
    public static class ComicItem {
		@json.JsonField(name = "id")
		public int id;
		
		@json.JsonField(name = "title")
		public String title;
		
		@json.JsonField(name = "author")
		public String author;
		
		@json.JsonField(name = "img_url")
		public String imageUrl;
		
		@json.JsonField(name = "like_count")
		public int likeCount;
		
		@json.JsonField(name = "watch_count")
		public int watchCount;
		
		/**
		 * Held as an int, so the value sent must fit in 32 bits.
		 */
		@json.JsonField(name = "update_time")
		public int updateTime;
		
		@json.JsonField(name = "status")
		public int status;
		
		@json.JsonField(name = "episodes_count")
		public int episodesCount;
		
		@json.JsonField(name = "cover_top_left_icon_url")
		public String coverTopLeftIconUrl;

		@json.JsonField(name = "title_icon_url")
		public String titleIconUrl;

		@json.JsonField(name = "reward_rice")
		public int rewardRice;

		@json.JsonField(name = "superscript_image")
		public String superscriptImage;

		@json.JsonField(name = "update_prompt_str")
		public String updatePromptStr;
		
		@json.JsonField(name = "type")
		public int type;

		@json.JsonField(name = "description")
		public String description;
    }
	
	/**
	 * Unlike most results here, the list is an ArrayList, so entries can be added or removed after
	 * parsing.
	 */
	@json.JsonField(name = "data")
	public ArrayList<ComicItem> data;

}
