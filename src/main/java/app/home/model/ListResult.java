/*
 * Describes an article list response that does not extend RequestResult and instead declares its
 * own status and message strings, a "data" array of articles, a total count and a description.
 */
package app.home.model;

import com.bravovio.web.annotations.MemoryCache;

/**
 * 列表 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class ListResult {

	@com.alibaba.fastjson2.annotation.JSONType
	public static class ArticleItem {
		@com.alibaba.fastjson2.annotation.JSONField(name = "id")
		public int id;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "title")
		public String title;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "content")
		public String content;
		
		@com.alibaba.fastjson2.annotation.JSONField(name = "url")
		public String url;
		
		/**
		 * Held as a long, so values beyond int range fit.
		 */
		@com.alibaba.fastjson2.annotation.JSONField(name = "create_time")
		public long createTime;
		
		/**
		 * Defaults to true, so an article reads as new unless the JSON sends isNew as false.
		 */
		@com.alibaba.fastjson2.annotation.JSONField(name = "isNew")
		public boolean isNew = true;
	}
	
	@com.alibaba.fastjson2.annotation.JSONField(name = "status")
	public String status;
	
	@com.alibaba.fastjson2.annotation.JSONField(name = "message")
	public String message;

	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
	public ArticleItem[] data;
	
	@com.alibaba.fastjson2.annotation.JSONField(name = "total_count")
	public int totalCount;
	
	@com.alibaba.fastjson2.annotation.JSONField(name = "description")
	public String description;

}
