/*
 * Maps the content object nested in a feed entry: an image, a title, two text lines, a score, like
 * and comment counts and body text.
 */
package com.sysato.comic.models.trend;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class TidingItemContent {
    // 显示的图片
    @JSONField(name = "image")
    public String image;

    // 标题
    @JSONField(name = "title")
    public String title;

    // 第一行文字
    @JSONField(name = "line1")
    public String line1;

    // 第二行文字
    @JSONField(name = "line2")
    public String line2;

    // 分数
    @JSONField(name = "score")
    public int score;

    /**
     * This key is snake_case, while likeN and commentN use camelCase keys, so each name must match
     * the server's spelling exactly.
     */
    @JSONField(name = "star_pk_operation")
    public String starPkOperation;

    //点赞数
    @JSONField(name = "likeN")
     public int likeN;

    //评论数
    @JSONField(name = "commentN")
    public int commentN;

    //正文内容
    @JSONField(name = "content")
    public String content;

}
