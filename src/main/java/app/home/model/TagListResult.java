package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * Tag列表-数据实体
 *
 */
@json.JsonClass
public class TagListResult extends RequestResult {

	/**
	 * Tags arrive as bare strings, with no id or other fields.
	 */
	@json.JsonField(name = "data")
    public String[] data;

}
