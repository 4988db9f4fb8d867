/*
 * Overlays product or web ads at set moments of playback. dataCallback stores the fetched items
 * and builds showSlots, a map from each slot number to the index of the item that owns it. Callers
 * then set current and post showTask, which fills a lazily created AdWebPanel either with a web
 * page or with an image, name and price. Clicks go through handleClick, which may first open an
 * AdDetailPanel, and closing goes through closeCurrent. onMeasure works out where the web panel
 * sits, either from the item's pos_x and pos_y scaled against a 1080-pixel height or from a
 * default bottom-right offset, and onLayout applies those values.
 */
package com.bravovio.ad.adqxun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.ad.R;
import com.bravovio.ad.modules.ApiWatchingResult;

import http.HttpResponse2;
import http.ResponseCallback;
import com.bravovio.image.ImageLoader;
import me.AdListener2;
import me.AdTracker;

public class AdWatching extends ViewGroup {
    /**
     * page and slot are passed with every tracked event and are not used in any other way here.
     */
    public int page, slot;
    /**
     * posX/posY are the item's reference coordinates, or -1 for the default corner.
     * panelLeft/panelTop are the computed pixel position, and -1 forces onMeasure to recompute it.
     */
    public int posX, posY, webWidth, webHeight, panelLeft, panelTop;
    public int detailWidth, detailHeight;
    /**
     * current is an index into items, and -1 means no item. width and height cache the last
     * measured size, so the panel position is only recomputed when they change.
     */
    public int width, height, current = -1;
    public Handler handler = new Handler(Looper.getMainLooper());
    public AdWebPanel webPanel;
    public AdDetailPanel detailPanel;
    /**
     * Per-item flag, set when the user closes that item's web panel and reset to false on each new
     * response.
     */
    public boolean[] closed;
    public boolean hidden;
    public String closeButtonText;
    public AdListener2 listener;
    public ApiWatchingResult.DataBean[] items;
    /**
     * Maps each slot number to an item index. Where ranges overlap, the later item and range win
     * because put overwrites.
     */
    public SparseIntArray showSlots = new SparseIntArray();

    public AdWatching(Context context) {
        this(context, null);
    }

    public AdWatching(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Fails on a wrong payload type or an empty list. Otherwise it replaces items, resets closed
     * and rebuilds showSlots before reporting onLoaded.
     */
    public ResponseCallback dataCallback = new ResponseCallback() {
        @Override
        public final void onResponse(HttpResponse2 response) {
            Object data = response.data;
            if (!(data instanceof ApiWatchingResult)) {
                if (listener != null) {
                    listener.onFailed(0, 0);
                }
                return;
            }
            ApiWatchingResult.DataBean[] items = ((ApiWatchingResult) data).data;
            if (items == null || items.length <= 0) {
                if (listener != null) {
                    listener.onFailed(0, 0);
                }
                return;
            }
            AdWatching.this.items = items;
            final int length = items.length;
            closed = new boolean[length];
            showSlots.clear();
            for (int i = 0; i < length; i++) {
                ApiWatchingResult.DataBean item = AdWatching.this.items[i];
                closed[i] = false;
                if (item == null || item.show_time == null) {
                    continue;
                }

                String slot;
                int index, start, end;
                for (String spot : item.show_time) {
                    if (spot == null) {
                        continue;
                    }
                    // Each show_time entry must read "start-end". Entries with no dash or a
                    // non-integer part, such as "-5" with an empty start, are skipped silently.
                    index = spot.indexOf("-");
                    if (index < 0) {
                        continue;
                    }
                    slot = spot.substring(index + 1);
                    try {
                        start = Integer.parseInt(spot.substring(0, index));
                        end = Integer.parseInt(slot);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    // The range is half-open. "10-13" maps slots 10, 11 and 12 to item i, while
                    // "13-13" or "15-12" maps nothing.
                    while (start < end) {
                        showSlots.put(start, i);
                        start++;
                    }
                }
            }
            if (listener != null) {
                listener.onLoaded(0);
            }
        }
    };
    /**
     * Displays items[current]. If current is out of range it does nothing, so current must be set
     * before this is posted.
     */
    public Runnable showTask = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(this);
            ApiWatchingResult.DataBean item = getItem(current);
            if (item == null) {
                return;
            }
            // The panel and its listeners are created once and then reused for every later item; a
            // close label set earlier through setCloseButton is applied here.
            if (webPanel == null) {
                webPanel = new AdWebPanel(getContext());
                AdWebViewClient client = new AdWebViewClient(AdWatching.this);
                webPanel.webView.setWebViewClient(client);
                addView(webPanel);

                webPanel.closeButton.setOnClickListener(closeListener);
                webPanel.webCloseButton.setOnClickListener(closeListener);
                webPanel.setOnClickListener(clickListener);

                if (!TextUtils.isEmpty(closeButtonText)) {
                    webPanel.closeButton.setText(closeButtonText);
                }
            }
            if (!TextUtils.isEmpty(item.web_link)) {
                webPanel.webView.setVisibility(VISIBLE);
                webPanel.webCloseButton.setVisibility(VISIBLE);
                webPanel.webView.loadUrl(item.web_link);
                // Web ads without a positive width and height fall back to 640x100 for the panel's
                // ad size.
                if (item.width > 0 && item.height > 0) {
                    webPanel.adWidth = item.width;
                    webPanel.adHeight = item.height;
                } else {
                    webPanel.adWidth = 640;
                    webPanel.adHeight = 100;
                }
                webPanel.imageView.setVisibility(INVISIBLE);
                webPanel.infoPanel.setVisibility(INVISIBLE);
                webPanel.nameView.setVisibility(INVISIBLE);
                webPanel.priceView.setVisibility(INVISIBLE);
                webPanel.closeButton.setVisibility(INVISIBLE);
                webPanel.actionButton.setVisibility(INVISIBLE);
            } else {
                webPanel.webView.setVisibility(INVISIBLE);
                webPanel.webCloseButton.setVisibility(INVISIBLE);
                webPanel.imageView.setVisibility(VISIBLE);
                ImageLoader.display(item.image_url, webPanel.imageView, R.drawable.ad_watching_default);
                webPanel.infoPanel.setVisibility(VISIBLE);
                webPanel.nameView.setVisibility(VISIBLE);
                webPanel.nameView.setText(item.name);
                // A price takes precedence over the description in the same text view.
                // showsDescription tells the panel which one it holds, and with neither the view
                // is GONE.
                if (!TextUtils.isEmpty(item.price)) {
                    webPanel.priceView.setVisibility(VISIBLE);
                    webPanel.priceView.setText(item.price);
                    webPanel.showsDescription = false;
                } else if (!TextUtils.isEmpty(item.description)) {
                    webPanel.priceView.setVisibility(VISIBLE);
                    webPanel.priceView.setText(item.description);
                    webPanel.showsDescription = true;
                } else {
                    webPanel.priceView.setVisibility(GONE);
                }
                webPanel.closeButton.setVisibility(VISIBLE);
                webPanel.actionButton.setVisibility(VISIBLE);
                webPanel.actionButton.setText(item.button_name);
            }

            // Clears the panel's pending-layout count and requests a fresh layout only when one
            // was pending.
            if (webPanel.pendingLayoutCount > 0) {
                webPanel.pendingLayoutCount = 0;
                webPanel.requestLayout();
            }
            // Image ads go to the default corner and show at once. Web ads use the item's position
            // and stay invisible until showWebPanelTask makes the panel visible.
            if(TextUtils.isEmpty(item.web_link)){
                posX = -1;
                posY = -1;
                panelLeft = -1;
                panelTop = -1;
                webPanel.setVisibility(VISIBLE);
            } else {
                posX = item.pos_x;
                posY = item.pos_y;
                panelLeft = -1;
                panelTop = -1;
                webPanel.setVisibility(INVISIBLE);
                hidden = false;
            }

            if (listener != null) {
                listener.onShown(0);
            }
            // The show event is tracked as soon as the content is set, even for a web ad whose
            // panel is still invisible.
            AdTracker.trackEvent(getContext(), "show", page, slot, item.id);
        }
    };
    /**
     * Closes whatever is showing, through the same path as the close buttons.
     */
    public Runnable hideTask = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(this);
            closeCurrent(AdWatching.this);
        }
    };
    /**
     * Makes the web panel visible and requests layout so onMeasure and onLayout place it.
     */
    public Runnable showWebPanelTask = new Runnable() {
        @Override
        public final void run() {
            webPanel.setVisibility(VISIBLE);
            requestLayout();
        }
    };
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            handleClick(AdWatching.this);
        }
    };
    public OnClickListener closeListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            closeCurrent(AdWatching.this);
        }
    };
    public boolean detailEnabled = false;

    /**
     * An open detail panel takes precedence and is closed alone, without marking the item closed.
     * If neither panel is visible, nothing is reported or tracked.
     */
    public static void closeCurrent(AdWatching adWatching) {
        if (adWatching.detailPanel != null && adWatching.detailPanel.getVisibility() == VISIBLE) {
            adWatching.detailPanel.setVisibility(GONE);
            if (adWatching.listener != null) {
                adWatching.listener.onClosed(0, true);
            }
            ApiWatchingResult.DataBean item = adWatching.getItem(adWatching.current);
            if (item != null) {
                AdTracker.trackEvent(adWatching.getContext(), "close", adWatching.page, adWatching.slot, item.id);
            }
        } else if (adWatching.webPanel != null && adWatching.webPanel.getVisibility() == VISIBLE) {
            // Only closing the web panel marks the current item in closed.
            adWatching.setItemClosed(adWatching.current);
            adWatching.webPanel.setVisibility(GONE);
            if (adWatching.listener != null) {
                adWatching.listener.onClosed(0, true);
            }
            ApiWatchingResult.DataBean item = adWatching.getItem(adWatching.current);
            if (item != null) {
                AdTracker.trackEvent(adWatching.getContext(), "close", adWatching.page, adWatching.slot, item.id);
            }
        }
    }

    /**
     * With details enabled, the first click on an item opens the detail panel and returns without
     * tracking a click. A click while the detail panel is visible falls through to open the link.
     */
    public static void handleClick(AdWatching adWatching) {
        // with details enabled, the first click opens the detail panel
        if (adWatching.detailEnabled) {
            if (adWatching.detailPanel == null || adWatching.detailPanel.getVisibility() != VISIBLE) {
                ApiWatchingResult.DataBean item = adWatching.getItem(adWatching.current);
                if (item != null) {
                    if (adWatching.detailPanel == null) {
                        // The detail panel is created on first use and reuses the same close and
                        // click listeners as the web panel.
                        adWatching.addView(adWatching.detailPanel = new AdDetailPanel(adWatching.getContext()));
                        adWatching.detailPanel.closeButton.setOnClickListener(adWatching.closeListener);
                        adWatching.detailPanel.setOnClickListener(adWatching.clickListener);
                    }
                    AdDetailPanel detailPanel = adWatching.detailPanel;
                    ImageLoader.display(item.big_image_url, detailPanel.bigImageView, 0);
                    detailPanel.descriptionView.setText(item.description);
                    detailPanel.nameView.setText(item.name);
                    detailPanel.buttonView.setText(item.button_name);
                    if (item.qr_code_image != null) {
                        detailPanel.qrCodeView.setVisibility(VISIBLE);
                        ImageLoader.display(item.qr_code_image, detailPanel.qrCodeView, 0);
                    } else {
                        detailPanel.qrCodeView.setVisibility(GONE);
                    }
                    // The web panel is hidden so that only the detail panel shows, and
                    // closeCurrent later hides just the detail panel.
                    adWatching.webPanel.setVisibility(GONE);
                    adWatching.detailPanel.setVisibility(VISIBLE);
                    AdTracker.trackEvent(adWatching.getContext(), "show_detail", adWatching.page, adWatching.slot, item.id);
                }
                // Returns even when there is no current item, so a click with no item does
                // nothing.
                return;
            }
        }
        ApiWatchingResult.DataBean item = adWatching.getItem(adWatching.current);
        // Items without a link ignore the click completely, with no callbacks and no tracking.
        if (item != null && !TextUtils.isEmpty(item.link)) {
            String link = item.link;
            // The "out" prefix is removed by substring(3) and the remaining http link opens in an
            // external activity; any other link is passed to the listener.
            if (link.startsWith("outhttp")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link.substring(3)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    adWatching.getContext().startActivity(intent);
                } catch (Exception e) {
                    // no activity can open the link
                }
            } else {
                if (adWatching.listener != null) {
                    adWatching.listener.onLinkClick(link);
                }
            }
            if (adWatching.listener != null) {
                adWatching.listener.onClicked(0);
            }
            AdTracker.trackEvent(adWatching.getContext(), "click", adWatching.page, adWatching.slot, item.id);
        }
    }

    /**
     * Indexes outside closed, including -1, are ignored.
     */
    private void setItemClosed(int item) {
        if (closed != null && item >= 0 && item < closed.length) {
            closed[item] = true;
        }
    }

    /**
     * Returns null for no data or any out-of-range index, including the initial -1, and every
     * caller checks for that null.
     */
    public final ApiWatchingResult.DataBean getItem(int index) {
        if (items != null && index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        //layout web panel
        if (webPanel != null && webPanel.getVisibility() == VISIBLE) {
            // The web panel gets bounds only after onMeasure has computed a non-negative position.
            if (panelLeft >= 0 && panelTop >= 0) {
                webPanel.layout(panelLeft, panelTop, panelLeft + webWidth, panelTop + webHeight);
            }
        }
        //layout detail panel
        if (detailPanel != null && detailPanel.getVisibility() == VISIBLE) {
            // The detail panel is centred using the width and height cached in onMeasure.
            final int left = (width - detailWidth) / 2;
            final int top = (height - detailHeight) / 2;
            detailPanel.layout(left, top, (width + detailWidth) / 2, (height + detailHeight) / 2);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Both panels are measured with the parent's own specs; their measured sizes feed the
        // position math below.
        if (webPanel != null) {
            webPanel.measure(widthMeasureSpec, heightMeasureSpec);
            webWidth = webPanel.getMeasuredWidth();
            webHeight = webPanel.getMeasuredHeight();
        }
        if (detailPanel != null) {
            detailPanel.measure(widthMeasureSpec, heightMeasureSpec);
            detailWidth = detailPanel.getMeasuredWidth();
            detailHeight = detailPanel.getMeasuredHeight();
        }
        // The panel position is recomputed only when the view size changes or showTask has reset
        // it to -1.
        if (width != viewWidth || height != viewHeight || panelLeft < 0 || panelTop < 0) {
            width = viewWidth;
            height = viewHeight;
            if (posX >= 0 && posY >= 0) {
                // Both axes scale by height against a 1080 reference. With a view height of 720,
                // posX 540 and posY 300 give left 360 and top 200.
                panelLeft = posX * viewHeight / 1080;
                panelTop = viewHeight * posY / 1080;
            } else {
                // Default spot near the bottom-right corner. For a 1280x720 view and a 400x120
                // panel, the margins are 8 and 50, so left is 872 and top is 550.
                panelLeft = width - webWidth - viewHeight * 13 / 1080;
                panelTop = viewHeight - webHeight - viewHeight * 75 / 1080;
            }
        }

        // Always takes the full size offered by the parent, whatever the panels measure.
        setMeasuredDimension(width, height);
    }

    /**
     * Stores the label so a panel created later also gets it, and updates an existing panel at
     * once.
     */
    public void setCloseButton(String label) {
        closeButtonText = label;
        if (webPanel != null) {
            webPanel.closeButton.setText(label);
        }
    }

    /**
     * Read by handleClick on the next click and has no effect on a detail panel that is already
     * open.
     */
    public void setDetailEnable(boolean enable) {
        this.detailEnabled = enable;
    }

}
