/*
 * Shows one episode as a compact row: a title, a formatted time text, an optional badge and a
 * status area of icon, status text and count text. Callers fill the plain fields through the
 * public setters and pass the episode's fee info to bindItem, which picks one private bind method
 * by feeType. Every bind method and hideAll set the visibility of all three status views, so for
 * each handled type a recycled row shows nothing left from its earlier binding. The title's lock
 * drawable is loaded once and reused.
 */
package app.comic.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.comic.util.ComicUtils;
import app.comic.util2.DateFormatter;

import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.comic.base.res.R;

public class EpisodeCompactViewHolder extends BaseViewHolder {

    private TextView title;

    private TextView pageCount;

    private ImageView statusIcon;

    private TextView statusText;

    private TextView badge;

    /**
     * Loaded once in the constructor and shared by every setTitleDrawable call on this holder.
     */
    private Drawable lockedDrawable;

    private TextView countText;

    /**
     * Child ids resolve from the detail R class, while drawables, colors and most strings come
     * from the imported R; an id missing from the layout leaves its field null.
     */
    public EpisodeCompactViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(com.sysato.comic.detail.R.id.title);
        // pageCount holds the episode_time view, which setPageCount fills.
        pageCount = itemView.findViewById(com.sysato.comic.detail.R.id.episode_time);
        statusIcon = itemView.findViewById(com.sysato.comic.detail.R.id.status_icon);
        statusText = itemView.findViewById(com.sysato.comic.detail.R.id.status_text);
        badge = itemView.findViewById(com.sysato.comic.detail.R.id.badge_text);
        countText = itemView.findViewById(com.sysato.comic.detail.R.id.count_text);
        lockedDrawable = itemView.getContext().getResources()
                .getDrawable(com.sysato.comic.detail.R.drawable.ic_locked);
    }

    /**
     * The int is shown as the text DateFormatter.formatTimestamp returns for it; its unit is
     * whatever that formatter expects.
     */
    public void setPageCount(int time) {
        pageCount.setText(DateFormatter.formatTimestamp(time));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * feeType 1: only the icon shows, unlocked when status is true and locked otherwise; neither
     * text appears in either case.
     */
    private void bindFreeState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        statusText.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusIcon.setImageResource(R.drawable.ic_episode_locked);
        }
    }

    /**
     * feeType 3: the count text stays hidden; a locked episode shows a status line whose icon and
     * string depend on feeVipType, 1 picking the vip pair and any other value the paid pair.
     */
    private void bindLockedState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        countText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            statusText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusText.setVisibility(View.VISIBLE);
            if (feeInfo.feeVipType == 1) {
                statusIcon.setImageResource(R.drawable.ic_episode_vip);
                statusText.setText(com.bravovio.comic.base.utils.R.string.episode_vip_locked);
            } else {
                statusIcon.setImageResource(R.drawable.ic_episode_paid);
                statusText.setText(com.bravovio.comic.base.utils.R.string.episode_locked);
            }
        }

    }

    private void hideAll() {
        statusIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
    }

    /**
     * feeType 2: the count text always shows episode_unlock_days filled with unlockDay, so
     * unlockDay 3 goes in as the format argument; the icon is unlocked when status is true and the
     * countdown icon otherwise.
     */
    private void bindCountState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        statusText.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        countText.setText(itemView.getContext().getResources()
                .getString(R.string.episode_unlock_days, feeInfo.unlockDay));
        if (feeInfo.status) {
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusIcon.setImageResource(R.drawable.ic_episode_countdown);
            countText.setText(itemView.getContext().getResources()
                    .getString(R.string.episode_unlock_days, feeInfo.unlockDay));
        }

    }

    /**
     * feeType 4: a locked episode shows the locked icon with episode_paid_hint; feeVipType is not
     * read in this state.
     */
    private void bindPaidState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        countText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            statusText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_episode_locked);
            statusText.setText(R.string.episode_paid_hint);
        }
    }

    /**
     * feeType 5: unlike the wait and paid states, the count text stays visible with the
     * unlock-days string even when status is true. Example: status false with feeVipType 1 gives
     * the vip icon and a status text of episode_purchase_hint formatted with
     * ComicUtils.getStatusText(context, 1).
     */
    private void bindPurchaseState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        countText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        countText.setText(itemView.getContext().getResources()
                .getString(R.string.episode_unlock_days, feeInfo.unlockDay));
        if (feeInfo.status) {
            statusText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusText.setVisibility(View.VISIBLE);
            if (feeInfo.feeVipType == 1) {
                statusIcon.setImageResource(R.drawable.ic_episode_vip);
            } else {
                statusIcon.setImageResource(R.drawable.ic_episode_paid);
            }
            // The fee type label is fetched first because the hint string takes it as its format
            // argument.
            String typeStr = ComicUtils.getStatusText(itemView.getContext(),
                    feeInfo.feeVipType);
            statusText.setText(itemView.getContext().getResources()
                    .getString(R.string.episode_purchase_hint, typeStr));
        }
    }

    /**
     * feeType 7: same icon choice as the purchase state, but the hint is episode_wait_hint and the
     * count text is hidden in both branches.
     */
    private void bindWaitState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        countText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            statusText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusText.setVisibility(View.VISIBLE);
            if (feeInfo.feeVipType == 1) {
                statusIcon.setImageResource(R.drawable.ic_episode_vip);
            } else {
                statusIcon.setImageResource(R.drawable.ic_episode_paid);
            }
            String typeStr = ComicUtils.getStatusText(itemView.getContext(),
                    feeInfo.feeVipType);
            statusText.setText(itemView.getContext().getResources()
                    .getString(R.string.episode_wait_hint, typeStr));
        }
    }

    /**
     * Null fee info hides the whole status area. Title, time and badge are not touched here;
     * callers set them through their own setters.
     */
    public void bindItem(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        if (feeInfo == null) {
            hideAll();
        } else {
            switch (feeInfo.feeType) {
                case 1:
                    bindFreeState(feeInfo);
                    break;
                case 2:
                    bindCountState(feeInfo);
                    break;
                case 3:
                    bindLockedState(feeInfo);
                    break;
                case 4:
                    bindPaidState(feeInfo);
                    break;
                case 5:
                    bindPurchaseState(feeInfo);
                    break;
                case 7:
                    bindWaitState(feeInfo);
                    break;
                // feeType 6 and any value other than 1 to 5 and 7 land here and leave the status
                // views as an earlier bind set them.
                default:
                    break;
            }
        }
    }

    /**
     * Colors are read from the current Context on each call; false sets the platform black, not a
     * theme color.
     */
    public void setTitleHighlighted(boolean isHighlighted) {
        Context context = itemView.getContext();
        if (isHighlighted) {
            title.setTextColor(context.getResources().getColor(R.color.text_highlight));
        } else {
            title.setTextColor(context.getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Puts the shared lock drawable after the title text at its intrinsic size, or removes it when
     * false; the other three compound slots are always set to null.
     */
    public void setTitleDrawable(boolean needHas) {
        title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                needHas ? lockedDrawable : null, null);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden badge gives up its space in the row.
     */
    public void setBadgeVisible(boolean has) {
        badge.setVisibility(has ? View.VISIBLE : View.GONE);
    }

}
