/*
 * Maps the family-apps answer: fastjson2 fills each field from the JSON key its JSONField names,
 * and the array under data becomes the apps. Each FamilyApp keeps its name, links, two icon urls
 * and its package names as plain strings.
 */
package com.bravovio.family.model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;

/**
 * The sister apps shown on the family page.
 */
@JSONType
public class FamilyApps extends RequestResult {
    @JSONField(name = "data")
    public FamilyApp[] apps;

    @JSONType
    public static class FamilyApp {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "download_url")
        public String downloadUrl;
        @JSONField(name = "icon_url")
        public String iconUrl;
        @JSONField(name = "installed_icon_url")
        public String installedIconUrl;
        @JSONField(name = "package_names")
        public String[] packageNames;
    }
}
