package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 漫画评论点赞
 *
 */
@JSONType
public class LikeCommentResult {
}
