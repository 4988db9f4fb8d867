package com.sysato.comic.models;

import json.JsonField;
import json.JsonClass;

import androidx.annotation.Nullable;

import com.bravovio.web.RequestResult;

/**
 * 购买章节返回结果
 */
@JsonClass
public class BuyEpisodeResult extends RequestResult {

    /**
     * The purchased episode, in the same model as the episode list.
     */
    @JsonField(name = "episode")
    public ComicDetailEpisodesResult.Episode episode;

    @JsonField(name = "error_code")
    public int errorCode;// 错误码

    /**
     * Null when the reply has no "spend_virtual_currency" object, so callers must check it first.
     */
    @JsonField(name = "spend_virtual_currency")
    @Nullable
    public VirtualCurrency spendVirtualCurrency;


    @JsonClass
    public static class VirtualCurrency {
        @JsonField(name = "value")
        public int value;

        @JsonField(name = "virtual_currency_name")
        @Nullable
        public String virtualCurrencyName;
    }
}
