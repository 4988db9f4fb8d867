package app.home.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;

/**
 * The reply to an episode's inserted-pictures request (CommentApi.loadEpisodeImages).
 */
@JSONType
public class InsertPictureResult extends RequestResult {
}
