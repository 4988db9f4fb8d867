/*
 * Maps a token reply: the user id nested under "data" plus a top-level access_token, the same
 * shape as the login reply without is_register.
 */
package app.account2;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class TokenResponse extends RequestResult {

    @JSONField(name = "data")
    public TokenData data;

    @JSONField(name = "access_token")
    public String accessToken;

    @JSONType
    public static class TokenData {
        @JSONField(name = "id")
        public int userId;
    }
}
