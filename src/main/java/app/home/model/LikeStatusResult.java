package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

/**
 * likeStatus is a boolean, while data stays a plain string.
 */
@json.JsonClass
@LocalCache
@MemoryCache
public class LikeStatusResult extends RequestResult {

    @json.JsonField(name = "like_status")
    public boolean likeStatus;

    @json.JsonField(name = "data")
    public String data;

}
