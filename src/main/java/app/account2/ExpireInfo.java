package app.account2;

import app.home.model.SimpleResult;
import app.json.JsonClass;
import app.json.JsonField;

@JsonClass
public class ExpireInfo extends SimpleResult {
    /**
     * Carries the expire value beside the SimpleResult outcome, kept as a long.
     */
    @JsonField(name = "expire")
    public long expireTime;
}
