package app.home.model;

import com.bravovio.web.annotations.MemoryCache;

@json.JsonClass
@MemoryCache
public class AppVersionInfo {


    /**
     * versionCode is the number to compare. version is only the display string.
     */
    @json.JsonField(name = "versioncode")
    public int versionCode;

    @json.JsonField(name = "version")
    public String version;

    @json.JsonField(name = "downurl")
    public String downloadUrl;

    @json.JsonField(name = "whatisnew")
    public String whatIsNew;

    /**
     * forceUpdate and forceNotify are separate flags, and either may be set alone.
     */
    @json.JsonField(name = "forceupdate")
    public boolean forceUpdate;

    @json.JsonField(name = "forcenotify")
    public boolean forceNotify;

}
