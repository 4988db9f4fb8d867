/*
 * Base for ListView adapters whose subclasses supply the data rows, with the last slot optionally
 * shown as one of three footers picked by footerType. getItemViewType marks that slot. getView
 * passes data rows to getDataView and builds footer views itself, keeping each one so later calls
 * return the same instance. A footer's text and click listener are applied only when that footer
 * is first inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;

import java.util.ArrayList;

public abstract class HeaderFooterAdapter extends BaseAdapter {
    private View.OnClickListener actionListener;
    /**
     * 0 means no footer; 1 shows the loading footer, 2 the title footer and 3 the action footer.
     * It is returned as a view type, so it must stay below getViewTypeCount.
     */
    protected int footerType;
    private View actionFooterView;
    private LinearLayout actionLayout;
    protected Context context;
    protected boolean enabled;
    protected ArrayList items;

    private View loadingView;
    private TextView titleView;
    private View titleFooterView;
    /**
     * Read only when the title footer is first inflated, so setTitleRes must be called before
     * that; later calls do not change a footer that already exists.
     */
    private String titleText;

    public abstract int getDataCount();

    public abstract Object getDataItem(int position);

    public abstract View getDataView(int position, View convertView, ViewGroup parent);

    public final int getFooterType() {
        return this.footerType;
    }

    public HeaderFooterAdapter(Context context) {
        this.context = context;
    }

    public final void setTitleRes(int titleRes) {
        this.titleText = this.context.getResources().getString(titleRes);
    }

    /**
     * Attached to the action footer only when that footer is first inflated, so it must be set
     * before the footer is shown.
     */
    public final void setActionListener(View.OnClickListener onClickListener) {
        this.actionListener = onClickListener;
    }

    /**
     * Refreshes the list so the last slot switches between a data row and the footer.
     */
    public final void setFooterType(int footerType) {
        this.footerType = footerType;
        notifyDataSetChanged();
    }

    public int getCount() {
        return getDataCount();
    }

    /**
     * Footer slots return null instead of a data item.
     */
    public Object getItem(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            return getDataItem(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        // With a non-zero footerType, the last position getDataCount() - 1 shows the footer; the
        // subclass counts that slot in getDataCount. Example: 9 data rows and the footer slot
        // give a footer at 9.
        if (position == getDataCount() - 1 && this.footerType != 0) {
            return this.footerType;
        }
        return 0;
    }

    /**
     * Data rows go to getDataView together with the recycled convertView; the footer branches
     * ignore convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            return getDataView(position, convertView, parent);
        }
        // Footer views are inflated once and reused
        if (1 == itemViewType) {
            if (this.loadingView == null) {
                this.loadingView = LayoutInflater.from(this.context).inflate(R.layout.list_loading_footer, null);
            }
            return this.loadingView;
        } else if (2 == itemViewType) {
            if (this.titleFooterView == null) {
                this.titleFooterView = LayoutInflater.from(this.context).inflate(R.layout.x, null);
                this.titleView = this.titleFooterView.findViewById(R.id.z0);
                this.titleView.setText(this.titleText);
            }
            return this.titleFooterView;
        } else if (3 != itemViewType) {
            return null;
        } else {
            if (this.actionFooterView == null) {
                this.actionFooterView = LayoutInflater.from(this.context).inflate(R.layout.w, null);
                this.actionLayout = this.actionFooterView.findViewById(R.id.w0);
                this.actionLayout.setOnClickListener(this.actionListener);
            }
            return this.actionFooterView;
        }
    }

    /**
     * ListView sizes its view recycler from this value and requires every type returned by
     * getItemViewType to lie between 0 and 5.
     */
    public int getViewTypeCount() {
        return 6;
    }
}
