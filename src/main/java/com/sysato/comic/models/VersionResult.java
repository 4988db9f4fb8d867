/*
 * Binds each update-response key to a public field of the same name.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

/**
 * 升级更新接口返回数据
 */

@MemoryCache
@JSONType
public class VersionResult {
    /**
     * versioncode is numeric while version is free text, and forceupdate and forcenotify are
     * separate booleans.
     */
    @JSONField(name = "downurl")
    public String downurl;
    @JSONField(name = "forceupdate")
    public boolean forceupdate;
    @JSONField(name = "forcenotify")
    public boolean forcenotify;
    @JSONField(name = "versioncode")
    public int versioncode;
    @JSONField(name = "version")
    public String version;
    @JSONField(name = "whatisnew")
    public String whatisnew;

}
