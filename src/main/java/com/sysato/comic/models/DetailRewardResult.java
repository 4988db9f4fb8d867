/*
 * One page of tip records parsed by fastjson: data holds the entries of the current page and total
 * holds the overall count. The two fields are marked @PageData and @PageTotalCount, and the class
 * carries @ExtraPageCache. Each entry describes the other party, the coin amount, the message and
 * the time it was sent.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.annotations.PageTotalCount;

@JSONType
@ExtraPageCache
public class DetailRewardResult
{
    @JSONField(name = "data")
    @PageData
    public DetailRewardItemResult[] data;

    /**
     * The overall count, which can be larger than data.length because data holds only one page.
     */
    @JSONField(name = "total")
    @PageTotalCount
    public int total;


    @JSONType
    public static class DetailRewardItemResult
    {
        // 对方的昵称
        @JSONField(name = "nickname")
        public String nickname;

        // 对方是否是VIP
        @JSONField(name = "is_vip")
        public int isVip;

        // 用户的图片
        @JSONField(name = "image_url")
        public String imageUrl;

        // 打赏金币数目
        @JSONField(name = "rice")
        public int rice;

        // 打赏内容
        @JSONField(name = "content")
        public String content;

        // 发送打赏记录时间
        @JSONField(name = "created_at")
        public long createdAt;

        // 标签图片
        @JSONField(name = "label_image")
        public String labelImage;
    }
}
