/*
 * Reply model extending RequestResult whose data object holds an info text, a url and a
 * button_value label. The class carries the web layer's MemoryCache annotation.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class ScannerInfoModel extends RequestResult {

    @JSONField(name = "data")
    public ScannerInfo scannerInfo;

    @JSONType
    public static class ScannerInfo {

        @JSONField(name = "info")
        public String info;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "button_value")
        public String buttonValue;
    }
}
