package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

/**
 * 首页分类 数据实体
 *
 */
@json.JsonClass
@LocalCache
@MemoryCache
public class HomeCategoryResult extends RequestResult {

	@Override
	public String toString() {
		// Arrays.toString prints null for a null array, so this does not throw when data is
		// missing.
		return "HomeCategoryResult{" +
				"item=" + Arrays.toString(data) +
				'}';
	}

	@json.JsonClass
	public static class HomeCategoryItem2{
		@json.JsonField(name = "id")
		public int id;

		@json.JsonField(name = "name")
		public String name;

		@json.JsonField(name = "type")
		public int type;

		@json.JsonField(name = "extra_data")
		public ExtraData2 extraData;

		@json.JsonClass
		public static class ExtraData2{
			@Override
			public String toString() {
				// Labels print as the JSON keys t and s rather than the field names.
				return "ExtraData{" +
						"t=" + style +
						", s=" + scale +
						'}';
			}

			/**
			 * The JSON keys are t and s; style and scale are only the Java names.
			 */
			@json.JsonField(name = "t")
			public int style;

			@json.JsonField(name = "s")
			public int scale;
		}

		@Override
		public String toString() {
			return "HomeCategoryItem{" +
					"id=" + id +
					", name='" + name + '\'' +
					", type=" + type +
					", extraData=" + extraData +
					'}';
		}
	}

	@json.JsonField(name = "data")
	public HomeCategoryItem2[] data;
}
