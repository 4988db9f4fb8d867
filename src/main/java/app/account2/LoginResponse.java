package app.account2;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

import app.json.JsonClass;
import app.json.JsonField;

@JsonClass
public class LoginResponse extends RequestResult {

    /**
     * The user id sits under data, while the token is a top-level key.
     */
    @JsonField(name = "data")
    public LoginData data;

    @JsonField(name = "access_token")
    public String accessToken;

    /**
     * Boxed Boolean so a missing is_register stays null instead of reading as false.
     */
    @JsonField(name = "is_register")
    @Nullable
    public Boolean isRegister;

    @JsonClass
    public static class LoginData {
        @JsonField(name = "id")
        public int userId;
    }
}
