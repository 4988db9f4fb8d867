/*
 * Maps a JSON response object onto public fields through fastjson, binding each field to the key
 * named in its JSONField annotation. The top level holds status, error_code, timestamp and
 * message. The data key is read into the nested AccountInfo, which holds an id, nickname, image
 * URL and access token.
 */
package com.bravovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiUsersAuthorizationResult {
    
    @JSONField(name = "status")
    public String status;
    
    /**
     * An int, so when the JSON has no error_code key this field keeps Java's default of 0.
     */
    @JSONField(name = "error_code")
    public int error_code;
    
    @JSONType
    public static class AccountInfo {
        
        @JSONField(name = "id")
        public int id;
        
        @JSONField(name = "nickname")
        public String nickname;
        
        @JSONField(name = "image_url")
        public String image_url;
        
        @JSONField(name = "access_token")
        public String access_token;
    
        @Override
        public final String toString() {
            return "AccountInfo{" +
                           "id=" + id +
                           ", nickname='" + nickname + '\'' +
                           ", image_url='" + image_url + '\'' +
                           ", access_token='" + access_token + '\'' +
                           '}';
        }
    }
    
    /**
     * Bound to the nested data object, and stays null when the JSON has no data key.
     */
    @JSONField(name = "data")
    public AccountInfo data;
    
    @JSONField(name = "timestamp")
    public int timestamp;
    
    @JSONField(name = "message")
    public String message;
    
    /**
     * Leaves out error_code, so that field never appears in this text.
     */
    @Override public final String toString() {
        return "ApiUsersAuthorizationResult{" +
                       "status='" + status + '\'' +
                       ", data=" + data +
                       ", timestamp=" + timestamp +
                       ", message='" + message + '\'' +
                       '}';
    }
}
