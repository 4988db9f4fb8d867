/*
 * Maps an interstitial response for fastjson: an image with its click URL, width and height, a
 * status and message, a key, and two lists of URLs.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiInterstitialResult {

    @JSONField(name = "image")
    public String image;

    @JSONField(name = "click_url")
    public String click_url;

    @JSONField(name = "width")
    public int width;

    @JSONField(name = "height")
    public int height;

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "key")
    public String key;

    /**
     * impressions and click_impressions stay null when their keys are absent, because neither has
     * a default array.
     */
    @JSONField(name = "impressions")
    public String[] impressions;

    @JSONField(name = "click_impressions")
    public String[] click_impressions;
}
