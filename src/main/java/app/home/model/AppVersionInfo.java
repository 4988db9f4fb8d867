/*
 * Holds an app version record that fastjson2 parses from lowercase JSON keys such as "versioncode"
 * and "downurl" into camel-case public fields; the class is also marked MemoryCache.
 */
package app.home.model;

import com.bravovio.web.annotations.MemoryCache;

@com.alibaba.fastjson2.annotation.JSONType
@MemoryCache
public class AppVersionInfo {


    @com.alibaba.fastjson2.annotation.JSONField(name = "versioncode")
    public int versionCode;

    @com.alibaba.fastjson2.annotation.JSONField(name = "version")
    public String version;

    @com.alibaba.fastjson2.annotation.JSONField(name = "downurl")
    public String downloadUrl;

    @com.alibaba.fastjson2.annotation.JSONField(name = "whatisnew")
    public String whatIsNew;

    /**
     * Both flags are primitive booleans, so they read false when their keys are absent.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "forceupdate")
    public boolean forceUpdate;

    @com.alibaba.fastjson2.annotation.JSONField(name = "forcenotify")
    public boolean forceNotify;

}
