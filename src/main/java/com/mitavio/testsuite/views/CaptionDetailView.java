/*
 * Layout-backed view whose only behaviour is to hand the caption detail layout resource to
 * BaseLayoutView through getLayoutId; both constructors simply forward to the matching parent
 * constructors.
 */
package com.mitavio.testsuite.views;

import android.content.Context;
import android.util.AttributeSet;

import com.mitavio.testsuite.R;
import com.mitavio.testsuite.support.BaseLayoutView;

public class CaptionDetailView extends BaseLayoutView {

    public CaptionDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
	
    public CaptionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.adts_view_detail_caption;
    }
    
}
