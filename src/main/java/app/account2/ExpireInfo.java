/*
 * Holds one expiry timestamp, read from the JSON key "expire", on top of SimpleResult's fields.
 */
package app.account2;

import app.home.model.SimpleResult;
import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class ExpireInfo extends SimpleResult {
    @JSONField(name = "expire")
    public long expireTime;
}
