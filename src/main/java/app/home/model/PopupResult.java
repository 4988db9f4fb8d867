/*
 * Holds a popup response whose "data" is one object, not an array, giving an id, an insert
 * position, an image path, a link URL and a width and height as ints.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * 弹窗 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
public class PopupResult extends RequestResult {

	@com.alibaba.fastjson2.annotation.JSONType
	public static class PopupData {

		@com.alibaba.fastjson2.annotation.JSONField(name = "id")
		public int id;

		@com.alibaba.fastjson2.annotation.JSONField(name = "insert_position")
		public int insertPosition;

		@com.alibaba.fastjson2.annotation.JSONField(name = "image_path")
		public String imagePath;

		@com.alibaba.fastjson2.annotation.JSONField(name = "link_url")
		public String linkUrl;

		/**
		 * Width and height stay 0 when their keys are absent.
		 */
		@com.alibaba.fastjson2.annotation.JSONField(name = "width")
		public int width;

		@com.alibaba.fastjson2.annotation.JSONField(name = "height")
		public int height;
	}

	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
	public PopupData data;
}
