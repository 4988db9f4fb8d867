package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

/**
 * 文本-数据实体
 */
@json.JsonClass
@MemoryCache
public class TextResult extends RequestResult {

	/**
	 * The payload is one plain string rather than an object.
	 */
	@json.JsonField(name = "data")
    public String data;

}
