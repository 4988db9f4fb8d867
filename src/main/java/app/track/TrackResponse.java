/*
 * Upload reply with no fields beyond RequestResult. UploadTask checks only isSuccess on it.
 */
package app.track;

import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.RequestResult;

@JSONType
public class TrackResponse extends RequestResult {

}
