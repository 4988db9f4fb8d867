/*
 * Models the home category response: an array of category items, each with id, name, type and a
 * nested extra-data object whose short JSON keys "t" and "s" map to style and scale. It carries
 * both LocalCache and MemoryCache annotations, and the toString methods at each level nest into
 * one readable dump.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

import java.util.Arrays;

/**
 * 首页分类 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
@LocalCache
@MemoryCache
public class HomeCategoryResult extends RequestResult {

	@Override
	public String toString() {
		return "HomeCategoryResult{" +
				"item=" + Arrays.toString(data) +
				'}';
	}

	@com.alibaba.fastjson2.annotation.JSONType
	public static class HomeCategoryItem2{
		@com.alibaba.fastjson2.annotation.JSONField(name = "id")
		public int id;

		@com.alibaba.fastjson2.annotation.JSONField(name = "name")
		public String name;

		@com.alibaba.fastjson2.annotation.JSONField(name = "type")
		public int type;

		@com.alibaba.fastjson2.annotation.JSONField(name = "extra_data")
		public ExtraData2 extraData;

		@com.alibaba.fastjson2.annotation.JSONType
		public static class ExtraData2{
			@Override
			public String toString() {
				// Labels the fields by their JSON keys t and s rather than by the Java names style
				// and scale.
				return "ExtraData{" +
						"t=" + style +
						", s=" + scale +
						'}';
			}

			@com.alibaba.fastjson2.annotation.JSONField(name = "t")
			public int style;

			@com.alibaba.fastjson2.annotation.JSONField(name = "s")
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

	@com.alibaba.fastjson2.annotation.JSONField(name = "data")
	public HomeCategoryItem2[] data;
}
