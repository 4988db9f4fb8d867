/*
 * Maps a JSON response with a boolean show flag and an ad_type string for fastjson.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiCheckPreCinemaResult {

    @JSONField(name = "show")
    public boolean show;

    @JSONField(name = "ad_type")
    public String ad_type;
}
