/*
 * Inflates an account-list screen into a RelativeLayout, then resizes parts of it from the screen
 * size, scaled from a 1920x1080 reference. The list and the two spacer views above and below it
 * get a shared width. The other-login item gets right and bottom margins. All of this is set once,
 * in the constructor.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class TvStationMoreAccountLayout extends RelativeLayout {
    
    public ImageView topIndicator;
    public ImageView bottomIndicator;
    public RecyclerView accountContent;
    public TvStationAuthorizeItem otherLoginView;
    public View contentTopView;
    public View contentBottomView;
    
    public TvStationMoreAccountLayout(Context context) {
        this(context, null);
    }
    
    public TvStationMoreAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        LayoutInflater.from(context).inflate(R.layout.tvstation_more_account_layout, this);
        
        topIndicator = findViewById(R.id.top_indicator);
        bottomIndicator = findViewById(R.id.bottom_indicator);
        accountContent = findViewById(R.id.account_content);
        otherLoginView = findViewById(R.id.other_login);
        contentTopView = findViewById(R.id.content_top);
        contentBottomView = findViewById(R.id.content_bottom);
    
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        int otherLoginMarginX = screenWidth * 62/1920;
        int otherLoginMarginBottom = screenHeight * 84/1080;
        int contentWidth = screenWidth * 733/1920;
        int contentHeight = screenHeight * 553/1080;
        int gap = screenHeight * 26/1080;
        
        // This cast requires the list's parent in the inflated layout to be a LinearLayout, or it
        // throws ClassCastException. On a 1920x1080 screen the list becomes 733 by 553 px.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) accountContent.getLayoutParams();
        contentParams.width = contentWidth;
        contentParams.height = contentHeight;
        accountContent.setLayoutParams(contentParams);
        
        // The spacers match the list's width and are gap tall, which is 26 px on a screen 1080 px
        // high.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) contentTopView.getLayoutParams();
        topParams.width = contentWidth;
        topParams.height = gap;
        contentTopView.setLayoutParams(topParams);
    
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) contentBottomView.getLayoutParams();
        bottomParams.width = contentWidth;
        bottomParams.height = gap;
        contentBottomView.setLayoutParams(bottomParams);
        
        // Here LayoutParams means RelativeLayout's, so the other-login view must be a direct child
        // of this layout. On a 1920x1080 screen it gets a right margin of 62 px and a bottom
        // margin of 84 px.
        LayoutParams otherLoginParams = (LayoutParams) otherLoginView.getLayoutParams();
        otherLoginParams.setMargins(0, 0, otherLoginMarginX, otherLoginMarginBottom);
        otherLoginView.setLayoutParams(otherLoginParams);
        
    }
}
