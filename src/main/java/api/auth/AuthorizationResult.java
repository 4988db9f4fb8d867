/*
 * Maps an authorization JSON response onto public fields through fastjson2. Each @JSONField name
 * gives the wire key, so "error_code" fills errorCode and a nested "data" object becomes an
 * AccountInfo. The outer object carries the status, message, timestamp and error code. AccountInfo
 * carries the user id, nickname, image URL and access token.
 */
package api.auth;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
public class AuthorizationResult {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public AccountInfo data;

    /**
     * The timestamp is held as a 32-bit int.
     */
    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "error_code")
    public int errorCode;

    @JSONField(name = "message")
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

    @JSONType
    public static class AccountInfo {

        /**
         * The wire key "id" lands in userId, and toString prints it again as id.
         */
        @JSONField(name = "id")
        public int userId;

        @JSONField(name = "nickname")
        public String nickname;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "access_token")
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
