/*
 * Inflates a fixed layout into this RelativeLayout and looks up its child views. It then resizes
 * the list, the two dividers and the authorize item in proportion to the display's pixel size,
 * scaled from a 1920x1080 reference. Sizing happens once, in the constructor.
 */
package app.ui.tvauth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;
import com.bravovio.account.view.TvStationAuthorizeItem;

public class StationAuthorizeLayout extends RelativeLayout {
    public TvStationAuthorizeItem authorizeItem;
    private View bottomDivider;
    public ImageView closeView;
    public ImageView logoView;
    public RecyclerView stationList;
    private View topDivider;

    public StationAuthorizeLayout(Context context) {
        this(context, null);
    }

    /**
     * The list and both dividers share one width, w. Their layout params are cast to
     * LinearLayout.LayoutParams and the item's to RelativeLayout.LayoutParams, so the inflated
     * layout must give them parents of those types, or the casts throw ClassCastException.
     */
    private void resizeViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // At 1280x720 this gives w 488, h 368, a divider height of 17, a right margin of 41 and a
        // bottom margin of 56.
        int w = width * 733 / 1920;
        int h = height * 553 / 1080;
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) stationList.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        stationList.setLayoutParams(layoutParams);
        int dividerHeight = height * 26 / 1080;
        LinearLayout.LayoutParams layoutParams2 =
                (LinearLayout.LayoutParams) topDivider.getLayoutParams();
        layoutParams2.width = w;
        layoutParams2.height = dividerHeight;
        topDivider.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 =
                (LinearLayout.LayoutParams) bottomDivider.getLayoutParams();
        layoutParams3.width = w;
        layoutParams3.height = dividerHeight;
        bottomDivider.setLayoutParams(layoutParams3);
        int rightMargin = width * 62 / 1920;
        int bottomMargin = height * 84 / 1080;
        RelativeLayout.LayoutParams layoutParams4 =
                (RelativeLayout.LayoutParams) authorizeItem.getLayoutParams();
        layoutParams4.setMargins(0, 0, rightMargin, bottomMargin);
        authorizeItem.setLayoutParams(layoutParams4);
    }

    public StationAuthorizeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflating with this as root attaches the layout's views to this view, so the lookups
        // below can find them. A null list, divider or item makes resizeViews throw
        // NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.account_station_authorize, this);
        logoView = findViewById(R.id.q);
        closeView = findViewById(R.id.c);
        stationList = findViewById(R.id.a);
        authorizeItem = findViewById(R.id.l);
        topDivider = findViewById(R.id.f);
        bottomDivider = findViewById(R.id.e);
        resizeViews();
    }
}
