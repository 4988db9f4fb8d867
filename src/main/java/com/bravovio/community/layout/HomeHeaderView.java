/*
 * A header that inflates a banner view, a three-button row and a title item into itself and
 * exposes them as public fields. setHomeBannerData hands one tab's banners to the banner view and
 * its columns to the button row.
 */
package com.bravovio.community.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravovio.community.R;
import com.bravovio.community.layout.item.CMItem;
import com.bravovio.community.models.HomeBanner;
import com.bravovio.community.widget.HomeBannerView;

public class HomeHeaderView extends LinearLayout {

    public ThreeBtns threeBtns;

    public HomeBannerView bannerView;

    public CMItem hotRecommendItem;

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.community_widget_home_header, this);
        bannerView = (HomeBannerView) findViewById(R.id.home_banner_view);
        threeBtns = (ThreeBtns) findViewById(R.id.three_btn);
        hotRecommendItem = (CMItem) findViewById(R.id.cm_item_hot_recommend);
    }

    /**
     * tab must not be null. A null or empty columns list leaves the button row as it was, because
     * ThreeBtns.setData returns early on it.
     */
    public void setHomeBannerData(HomeBanner.Tab tab) {
        bannerView.setData(tab.banners);
        threeBtns.setData(tab.columns);
    }
}
