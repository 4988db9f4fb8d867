package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * 弹窗 数据实体
 *
 */
@json.JsonClass
public class PopupResult extends RequestResult {

	@json.JsonClass
	public static class PopupData {

		@json.JsonField(name = "id")
		public int id;

		@json.JsonField(name = "insert_position")
		public int insertPosition;

		@json.JsonField(name = "image_path")
		public String imagePath;

		@json.JsonField(name = "link_url")
		public String linkUrl;

		@json.JsonField(name = "width")
		public int width;

		@json.JsonField(name = "height")
		public int height;
	}

	/**
	 * data is a single object, not a list, so a response carries at most one popup.
	 */
	@json.JsonField(name = "data")
	public PopupData data;
}
