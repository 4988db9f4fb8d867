package com.sysato.comic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.comic.viewholder.BaseViewHolder;
import com.sysato.comic.R;
import com.sysato.comic.layouts.LoadingView;

/**
 * The older lists' adapter. In state 0 it shows the subclass's rows; while loading (1), with nothing
 * to show (3) or after a failure (4) it shows one row instead: the loading view, the empty text, or
 * the failure row whose button goes to the retry listener.
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context context;
    protected ArrayList<Object> data;
    protected int state;
    protected View.OnClickListener itemClickListener;
    private View.OnClickListener retryListener;
    private int emptyText;
    protected int screenWidth;
    protected int screenHeight;
    protected int messageMangaId;

    public BaseAdapter2(Context context) {
        this.context = context;
    }

    public abstract boolean isLoadMoreEnabled();

    public abstract int getContentCount();

    public abstract BaseViewHolder createContentHolder();

    public abstract void bindContentHolder(BaseViewHolder holder, int position);

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void setEmptyText(int textRes) {
        emptyText = textRes;
    }

    /** The screen's size and the id of the newest manga message read, kept for the rows. */
    public void setScreenInfo(int width, int height, int mangaId) {
        screenWidth = width;
        screenHeight = height;
        messageMangaId = mangaId;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getContentCount();
    }

    @Override
    public int getItemViewType(int position) {
        return state;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createContentHolder();
        }
        View row;
        if (viewType == 1) {
            row = new LoadingView(context);
        } else if (viewType == 4) {
            row = LayoutInflater.from(context).inflate(R.layout.w, parent, false);
            row.findViewById(R.id.w0).setOnClickListener(retryListener);
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(emptyText);
            row = text;
        }
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (state == 0) {
            bindContentHolder(holder, position);
        }
    }
}
