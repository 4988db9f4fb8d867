/*
 * Like-status response marked LocalCache and MemoryCache; fastjson2 maps a boolean "like_status",
 * which reads false when absent, and a raw "data" string.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

@com.alibaba.fastjson2.annotation.JSONType
@LocalCache
@MemoryCache
public class LikeStatusResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "like_status")
    public boolean likeStatus;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public String data;

}
