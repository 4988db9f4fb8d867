/*
 * Parsed reply to buying an episode: fastjson2 fills the bought episode, an error code and the
 * currency spent, each from the JSON key its annotation names.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

/**
 * 购买章节返回结果
 */
@JSONType
public class BuyEpisodeResult extends RequestResult {

    @JSONField(name = "episode")
    public ComicDetailEpisodesResult.Episode episode;

    @JSONField(name = "error_code")
    public int errorCode;// 错误码

    /**
     * Stays null when the reply lacks this key, so check it before reading value or
     * virtualCurrencyName.
     */
    @JSONField(name = "spend_virtual_currency")
    @Nullable
    public VirtualCurrency spendVirtualCurrency;


    @JSONType
    public static class VirtualCurrency {
        @JSONField(name = "value")
        public int value;

        @JSONField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;
    }
}
