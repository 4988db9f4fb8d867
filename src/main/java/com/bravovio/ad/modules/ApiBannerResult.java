/*
 * Maps the url, status and message keys of a banner response onto public string fields for
 * fastjson.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiBannerResult {

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;
}
