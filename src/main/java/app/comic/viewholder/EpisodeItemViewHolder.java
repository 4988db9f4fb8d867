/*
 * Shows one episode as a full row with cover, index number, title, time text, a corner badge and a
 * status area made of an icon, a status text, a lock text and a lock layout. bindItem first
 * decides the badge from the fee info, then dispatches on feeType to a private bind method; every
 * such method sets the visibility of all four status views, and hideAll also hides the badge when
 * the fee info is null. Plain fields are filled through the public setters, and the title's lock
 * drawable is loaded once in the constructor.
 */
package app.comic.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.comic.util.ComicUtils;
import app.comic.util2.DateFormatter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.comic.base.res.R;

public class EpisodeItemViewHolder extends BaseViewHolder {

    private SimpleDraweeView cover;

    private TextView title;

    private TextView count;

    private LinearLayout lockLayout;

    private ImageView statusIcon;

    private TextView statusText;

    private TextView index;

    private TextView lockText;

    private SimpleDraweeView badge;

    /**
     * Fetched once through ContextCompat and reused by every setTitleDrawable call.
     */
    private Drawable lockedDrawable;

    /**
     * Child ids come from the detail R class; any id absent from the layout leaves its field null.
     */
    public EpisodeItemViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(com.sysato.comic.detail.R.id.cover);
        title = itemView.findViewById(com.sysato.comic.detail.R.id.title);
        count = itemView.findViewById(com.sysato.comic.detail.R.id.episode_time);
        lockLayout = itemView.findViewById(com.sysato.comic.detail.R.id.lock_layout);
        statusIcon = itemView.findViewById(com.sysato.comic.detail.R.id.status_icon);
        statusText = itemView.findViewById(com.sysato.comic.detail.R.id.status_text);
        index = itemView.findViewById(com.sysato.comic.detail.R.id.index);
        lockText = itemView.findViewById(com.sysato.comic.detail.R.id.lock_text);
        badge = itemView.findViewById(com.sysato.comic.detail.R.id.badge);
        lockedDrawable = ContextCompat.getDrawable(itemView.getContext(),
                com.sysato.comic.detail.R.drawable.ic_locked);
    }

    /**
     * The string goes straight to the drawee view's setImageURI, which starts loading that image
     * into the cover.
     */
    public void setCover(String url) {
        cover.setImageURI(url);
    }


    /**
     * Shows the number exactly as passed, with no offset, so a zero-based position would display 0
     * on the first row.
     */
    public void setIndex(int postion) {
        index.setText(String.valueOf(postion));
    }

    /**
     * count holds the episode_time view; the int is shown as DateFormatter.formatTimestamp formats
     * it.
     */
    public void setCount(int time) {
        count.setText(DateFormatter.formatTimestamp(time));
    }

    /**
     * feeType 1: the lock layout follows the icon, visible with the locked icon when status is
     * false and gone with the unlocked icon when true; both texts stay hidden.
     */
    private void bindFreeState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        statusText.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            lockLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            lockLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_episode_locked);
        }
    }

    /**
     * feeType 3: the lock layout is always hidden; a locked episode shows the vip icon with
     * episode_vip_locked when feeVipType is 1, otherwise the paid icon with episode_locked.
     */
    private void bindLockedState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        lockText.setVisibility(View.GONE);
        lockLayout.setVisibility(View.GONE);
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

    /**
     * feeType 2: the lock text shows episode_unlock_days filled with unlockDay in both branches,
     * so unlockDay 5 yields that string with 5; the lock layout and countdown icon appear only
     * when status is false.
     */
    private void bindCountState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        statusText.setVisibility(View.GONE);
        lockText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        if (feeInfo.status) {
            lockLayout.setVisibility(View.GONE);
            lockText.setText(itemView.getContext().getResources()
                    .getString(R.string.episode_unlock_days, feeInfo.unlockDay));
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            lockLayout.setVisibility(View.VISIBLE);
            lockText.setText(itemView.getContext().getResources()
                    .getString(R.string.episode_unlock_days, feeInfo.unlockDay));
            statusIcon.setImageResource(R.drawable.ic_episode_countdown);
        }
    }

    /**
     * Needed for null input because bindItem skips its badge step then; this is the only place
     * here that hides the badge without reading fee fields.
     */
    private void hideAll() {
        lockLayout.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
        badge.setVisibility(View.GONE);
    }

    /**
     * feeType 4: lock layout and lock text stay hidden; a locked episode shows the locked icon
     * plus episode_paid_hint whatever feeVipType is.
     */
    private void bindPaidState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        lockLayout.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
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
     * feeType 5: unlike the compact row, the lock text and lock layout stay hidden in both
     * branches; a locked episode gets episode_purchase_hint formatted with the label from
     * ComicUtils.getStatusText.
     */
    private void bindPurchaseState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        lockLayout.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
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
                    .getString(R.string.episode_purchase_hint, typeStr));
        }
    }

    /**
     * feeType 7: like the free and count states, the lock layout shows only while status is false,
     * here together with episode_wait_hint formatted with the fee type label.
     */
    private void bindWaitState(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        lockText.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);

        if (feeInfo.status) {
            statusText.setVisibility(View.GONE);
            lockLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_episode_unlocked);
        } else {
            statusText.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.VISIBLE);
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
     * The badge is set before the switch, so every non-null fee info decides it, even a feeType
     * the switch ignores. Example: status false with isAdvance() true shows it; status true hides
     * it whatever isAdvance() returns.
     */
    public void bindItem(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        if (feeInfo == null) {
            hideAll();
        } else {
            badge.setVisibility(!feeInfo.status && feeInfo.isAdvance() ?
                    View.VISIBLE : View.GONE);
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
                // feeType 6 and any unlisted value reach default and leave the status views as an
                // earlier bind left them.
                default:
                    break;
            }
        }
    }

    /**
     * A new Context lookup on each call; highlighted titles take text_highlight, the rest platform
     * black.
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
     * Shows the shared lock drawable after the title text or removes it; the other three compound
     * slots are always cleared.
     */
    public void setTitleDrawable(boolean needHas) {
        title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                needHas ? lockedDrawable : null, null);
    }

    /**
     * The parameter shadows the field, so this.title is needed to reach the TextView.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }


}
