/*
 * A composite view of a title text and a status icon, inflated in the two-argument constructor.
 * Its selected state drives the title's background and text color through the setSelected
 * override, so each icon method first clears selection to restore normal styling. In select mode
 * the icon methods show the checked drawable. Otherwise they show a state-specific drawable, and
 * the waiting, retry and error methods choose between two drawables by whether mills equals 1.
 */
package app.download.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public class DownloadStatusView extends FrameLayout {
    private TextView titleView;
    private ImageView iconView;

    /**
     * Delegates so that the child views are inflated and looked up; without that, titleView and
     * iconView would stay null.
     */
    public DownloadStatusView(Context context) {
        this(context, null);
    }

    /**
     * Clears the drawable as well as hiding it, so a later show call always sets a fresh image.
     */
    public void hideIcon() {
        iconView.setImageDrawable(null);
        iconView.setVisibility(GONE);
    }

    /**
     * setSelected(true) goes through the override and applies the selected background and color,
     * while the view itself is disabled.
     */
    public void markDisabled() {
        setEnabled(false);
        setSelected(true);
    }

    /**
     * The argument picks checked versus unchecked directly, with no state-specific drawable.
     */
    public void showSelectableIcon(boolean selected) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (selected) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_unchecked);
        }
    }

    public void showStatusIcon(boolean isSelectMode) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_unchecked);
        }
    }

    /** Limited-time free episodes. */
    public void showLimitedIcon(boolean isSelectMode) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_limited);
        }
    }

    public void showPausedIcon(boolean isSelectMode) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_paused);
        }
    }

    /**
     * Outside select mode, mills == 1 picks the type_one drawable and any other value, including 0
     * or negatives, picks type_other.
     */
    public void showWaitingIcon(boolean isSelectMode, int mills) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            if (mills == 1) {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_one);
            } else {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_other);
            }
        }
    }

    /**
     * Uses the same drawable mapping as showWaitingIcon.
     */
    public void showRetryIcon(boolean isSelectMode, int mills) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            if (mills == 1) {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_one);
            } else {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_other);
            }
        }
    }

    /**
     * Uses the same drawable mapping as showWaitingIcon.
     */
    public void showErrorIcon(boolean isSelectMode, int mills) {
        setSelected(false);
        iconView.setVisibility(VISIBLE);
        if (isSelectMode) {
            iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_checked);
        } else {
            if (mills == 1) {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_one);
            } else {
                iconView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_download_type_other);
            }
        }
    }

    /**
     * setSelected(false) applies the normal style first and the disabled background and color then
     * overwrite it; reversing the order would leave normal styling.
     */
    public void resetToDefault() {
        setSelected(false);
        setEnabled(false);
        titleView.setBackgroundResource(com.sysato.comic.download.R.drawable.download_status_bg_disabled);
        titleView.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.download_text_disabled));
    }

    /**
     * Keeps the title styling in step with the view's selected state whenever it changes.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            titleView.setBackgroundResource(com.sysato.comic.download.R.drawable.download_status_bg_selected);
            titleView.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.text_selected));
        } else {
            titleView.setBackgroundResource(com.sysato.comic.download.R.drawable.download_status_bg_normal);
            titleView.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.text_normal));
        }
    }

    public void setText(String title) {
        titleView.setText(title);
        // Asks for a new layout pass so the view is re-measured to fit the new title.
        requestLayout();
    }

    public DownloadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children are added to this view and findViewById
        // below can reach them.
        LayoutInflater.from(context).inflate(com.sysato.comic.download.R.layout.download_status_view, this, true);
        titleView = (TextView) findViewById(com.sysato.comic.download.R.id.download_status_text);
        iconView = (ImageView) findViewById(com.sysato.comic.download.R.id.download_status_icon);
    }
}
