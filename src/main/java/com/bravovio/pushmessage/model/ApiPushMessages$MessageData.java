/*
 * Holds one push message as plain public fields; each fastjson name binds a field to its JSON key,
 * so image_url and click_url fill the camel-case imageUrl and clickUrl.
 */
package com.bravovio.pushmessage.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 消息数据
 * {
 * "id":...,          //消息ID
 * "title":"",        //消息通知标题
 * "description":"",  //较为详细的描述
 * "image_url":"",    //图片连接
 * "click_url":"",    //点击后跳转到的连接
 * }
 */
@JSONType
public class ApiPushMessages$MessageData {
    @JSONField(name = "id")
    public int id;    //消息ID

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "image_url")
    public String imageUrl;

    @JSONField(name = "click_url")
    public String clickUrl;
}
