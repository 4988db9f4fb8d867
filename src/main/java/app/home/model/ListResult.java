package app.home.model;

import com.bravovio.web.annotations.MemoryCache;

/**
 * 列表 数据实体
 *
 */
@json.JsonClass
@MemoryCache
public class ListResult {

	@json.JsonClass
	public static class ArticleItem {
		@json.JsonField(name = "id")
		public int id;
		
		@json.JsonField(name = "title")
		public String title;
		
		@json.JsonField(name = "content")
		public String content;
		
		@json.JsonField(name = "url")
		public String url;
		
		/**
		 * A long, unlike the int timestamps in other results here.
		 */
		@json.JsonField(name = "create_time")
		public long createTime;
		
		/**
		 * Starts as true and stays true unless parsing assigns a value.
		 */
		@json.JsonField(name = "isNew")
		public boolean isNew = true;
	}
	
	/**
	 * Does not extend RequestResult, so status and message are mapped here.
	 */
	@json.JsonField(name = "status")
	public String status;
	
	@json.JsonField(name = "message")
	public String message;

	@json.JsonField(name = "data")
	public ArticleItem[] data;
	
	@json.JsonField(name = "total_count")
	public int totalCount;
	
	@json.JsonField(name = "description")
	public String description;

}
