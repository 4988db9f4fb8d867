/*
 * Binds a list of notices or article items into MessageItemView2 rows, each with a front view that
 * opens the item and a back view that triggers deletion, through click listeners the owner sets.
 * The caller picks a mode. setUnreadItems exposes every item as a row. setReadItems keeps the list
 * but sets count to 0 and footer type 2, so getDataCount reports one slot and getDataItem returns
 * null for it. getDataView recycles or creates a row, resets it and fills it through bindView.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.comic.widget.MessageItemView2;

import app.comic.util2.DateFormatter;
import app.home.model.ListResult;
import app.home.model.NoticeListResult;

public class MessageListAdapter2 extends HeaderFooterAdapter {

    private View.OnClickListener itemClickListener;
    private View.OnClickListener deleteListener;
    /**
     * Number of rows served from items; it is 0 in read mode even when items is non-empty, which
     * hides every item.
     */
    private int count;
    private Context context4;


    public MessageListAdapter2(Context context) {
        super(context);
        context4=context;
    }

    /**
     * Only Notice and ArticleItem are bound; a null item, such as the footer slot past count,
     * leaves the reset view blank.
     */
    private void bindView(int position, MessageItemView2 itemView) {
        Object item = getDataItem(position);
        if (item != null&&item instanceof NoticeListResult.Notice) {
            NoticeListResult.Notice notice = (NoticeListResult.Notice) item;
            itemView.getFrontView().setTitle(notice.title);
            // Only isNew == 1 marks a notice unread; 0, 2 or any other value shows it as read.
            itemView.getFrontView().setReadStatus(notice.isNew != 1);
            itemView.getFrontView().setContent(notice.content);
            itemView.getFrontView().setDate(DateFormatter.formatTimestamp(notice.createTime));
            // The position tag on both background views lets the shared click listeners tell which
            // row was tapped.
            itemView.getFrontView().getBgView().setTag(position);
            itemView.getFrontView().getBgView().setOnClickListener(itemClickListener);
            itemView.getBackView().getBgView().setTag(position);
            itemView.getBackView().getBgView().setOnClickListener(deleteListener);
            itemView.getFrontView().setTag(notice.content);
        } else if (item != null&&item instanceof ListResult.ArticleItem) {
            ListResult.ArticleItem article = (ListResult.ArticleItem) item;
            itemView.getFrontView().setTitle(article.title);
            itemView.getFrontView().setReadStatus(!article.isNew);
            itemView.getFrontView().setContent(article.content);
            itemView.getFrontView().setDate(DateFormatter.formatTimestamp(article.createTime));
            itemView.getFrontView().getBgView().setTag(position);
            itemView.getFrontView().getBgView().setOnClickListener(itemClickListener);
            itemView.getBackView().getBgView().setTag(position);
            itemView.getBackView().getBgView().setOnClickListener(deleteListener);
            itemView.getFrontView().setTag(article.content);
        }
    }

    @Override
    public int getDataCount() {
        // Footer type 0 adds no slot and any other type adds one: 5 unread items give 5, while
        // read mode gives 0 + 1 = 1.
        if(footerType == 0) {
            return count;
        }
        return count + 1;
    }

    @Override
    public Object getDataItem(int position) {
        // Positions at or beyond count, such as the footer slot, yield null.
        if(items != null && items.size() > 0
                && position < count) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getDataView(int position, View convertView, ViewGroup parent) {
        MessageItemView2 itemView = null;
        if(convertView == null) {
            itemView = new MessageItemView2(context4);
            convertView = itemView;
        } else {
            itemView = (MessageItemView2)convertView;
            // Recycled rows are cleared first so state from the previous item does not carry over.
            itemView.reset();
        }
        bindView(position, itemView);
        return convertView;
    }

    public final void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * items must be non-null, as its size is read directly.
     */
    public void setUnreadItems(ArrayList items) {
        this.items = items;
        count = items.size();
        enabled = true;
        setFooterType(0);
    }

    public void setReadItems(ArrayList items) {
        this.items = items;
        count = 0;
        enabled = false;
        setFooterType(2);
    }
}
