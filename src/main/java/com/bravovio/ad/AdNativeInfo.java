/*
 * Holds the data for one native ad in public mutable fields that callers read and write directly.
 * toString prints each field under a snake_case label.
 */
package com.bravovio.ad;

public class AdNativeInfo {

    public int id;
    public String title;
    public String desc;
    public String iconUrl;
    public float score;
    public String clickUrl;
    public boolean isBrand;
    public int width;
    public int height;
    public int position;
    /**
     * Starts as true, so the ad label shows unless a caller clears this field.
     */
    public boolean showAdLabel = true;
    public String adChoiceUrl;

    @Override
    public String toString() {
        return "AdNativeInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon_url='" + iconUrl + '\'' +
                ", score=" + score +
                ", click_url='" + clickUrl + '\'' +
                ", is_brand=" + isBrand +
                ", width=" + width +
                ", height=" + height +
                ", position=" + position +
                ", show_ad_label=" + showAdLabel +
                ", ad_choice_url='" + adChoiceUrl + '\'' +
                '}';
    }
}
