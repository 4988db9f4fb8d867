/*
 * Maps a login reply's JSON: the user id nested under "data", a top-level access token, and an
 * optional registration flag.
 */
package app.account2;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class LoginResponse extends RequestResult {

    @JSONField(name = "data")
    public LoginData data;

    @JSONField(name = "access_token")
    public String accessToken;

    /**
     * A boxed Boolean stays null when the reply omits is_register, where a primitive would read as
     * false.
     */
    @JSONField(name = "is_register")
    @Nullable
    public Boolean isRegister;

    @JSONType
    public static class LoginData {
        @JSONField(name = "id")
        public int userId;
    }
}
