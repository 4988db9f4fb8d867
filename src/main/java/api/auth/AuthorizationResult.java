package api.auth;

import json.JsonClass;
import json.JsonField;

/**
 * JSON reply of the authorization call; each field is filled from the key named in its JsonField
 * annotation.
 */
@JsonClass
public class AuthorizationResult {

    @JsonField(name = "status")
    public String status;

    @JsonField(name = "data")
    public AccountInfo data;

    @JsonField(name = "timestamp")
    public int timestamp;

    @JsonField(name = "error_code")
    public int errorCode;

    @JsonField(name = "message")
    public String message;

    @Override
    public String toString() {
        return "ApiUsersAuthorizationResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                ", timestamp=" + timestamp +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Account payload under "data"; userId is read from the "id" key and imageUrl from
     * "image_url".
     */
    @JsonClass
    public static class AccountInfo {

        @JsonField(name = "id")
        public int userId;

        @JsonField(name = "nickname")
        public String nickname;

        @JsonField(name = "image_url")
        public String imageUrl;

        @JsonField(name = "access_token")
        public String accessToken;


        @Override
        public String toString() {
            return "AccountInfo{" +
                    "id=" + userId +
                    ", nickname='" + nickname + '\'' +
                    ", image_url='" + imageUrl + '\'' +
                    ", access_token='" + accessToken + '\'' +
                    '}';
        }
    }
}
