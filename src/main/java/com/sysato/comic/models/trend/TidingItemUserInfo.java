/*
 * Maps the user attached to a feed entry; the id is read as a string, and isVipMovie uses a
 * camelCase JSON key.
 */
package com.sysato.comic.models.trend;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class TidingItemUserInfo {
    // 用户ID
    @JSONField(name = "id")
    public String id;

    // 用户昵称
    @JSONField(name = "nickname")
    public String nickname;

    // 用户头像
    @JSONField(name = "image")
    public String image;

    // 表示有否vip
    @JSONField(name = "isVipMovie")
    public boolean isVipMovie;
}
