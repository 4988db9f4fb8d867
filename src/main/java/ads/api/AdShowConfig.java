/*
 * Plain fastjson2 data holder binding the JSON keys show and ad_type to public fields.
 */
package ads.api;

@com.alibaba.fastjson2.annotation.JSONType
public class AdShowConfig {

    @com.alibaba.fastjson2.annotation.JSONField(name = "show")
    public boolean show;

    @com.alibaba.fastjson2.annotation.JSONField(name = "ad_type")
    public String adType;
}
