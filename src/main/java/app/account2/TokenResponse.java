package app.account2;

import com.bravovio.web.RequestResult;

import app.json.JsonClass;
import app.json.JsonField;

@JsonClass
public class TokenResponse extends RequestResult {

    @JsonField(name = "data")
    public TokenData data;

    /**
     * The token is a top-level key, beside data rather than inside it.
     */
    @JsonField(name = "access_token")
    public String accessToken;

    @JsonClass
    public static class TokenData {
        @JsonField(name = "id")
        public int userId;
    }
}
