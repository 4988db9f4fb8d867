/*
 * Shows a ranking of RankItems in a RecyclerView, with the first three ranks in their own slot
 * layouts and later ranks in detail rows. setItems stores the array and picks load state 0 or 5.
 * In state 0, getItemViewType maps positions to slot, badge or detail types. Other states fall
 * back to LoadMoreAdapter. onCreateViewHolder sends all creation through createFooterViewHolder,
 * and onBindViewHolder sends all binding through bindItem, so the type switches in those two
 * methods must stay in step.
 */
package adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.util2.NumberFormatter;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.RewardBadgeViewHolder;
import app.comic.viewholder.RewardDetailViewHolder;
import app.comic.viewholder.RewardHeaderViewHolder;
import app.comic.viewholder.RewardReceiverViewHolder;
import app.comic.viewholder.RewardSenderViewHolder;
import app.rank2.RiceRankResponse;

import com.sysato.comic.base.ui.R;

public class RewardListAdapter extends LoadMoreAdapter {
    /**
     * items[i] holds rank i + 1, as the detail row label shows.
     */
    private RiceRankResponse.RankItem[] items;

    public RewardListAdapter(Context context) {
        super(context);
        setShowFooter(false);
    }

    @Override
    protected int getContentCount() {
        if (items != null && items.length > 0) {
            if(items.length <= 3) {
                return 4;
            }
            return items.length;
        }
        return 0;
    }


    @Override
    public void bindItem(BaseViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                // Detail rows index items by adapter position directly, which lines up because the
                // three top slots occupy positions 0 to 2 and hold items 0 to 2.
                RiceRankResponse.RankItem item = items[position];
                if (item != null) {
                    RewardDetailViewHolder detailViewHolder = (RewardDetailViewHolder) viewHolder;
                    if (TextUtils.isEmpty(item.coverFrameUrl)) {
                        // INVISIBLE rather than GONE keeps the cover's layout space when there is
                        // no frame URL.
                        detailViewHolder.coverImage.setVisibility(View.INVISIBLE);
                    } else {
                        detailViewHolder.coverImage.setVisibility(View.VISIBLE);
                        detailViewHolder.coverImage.setImageURI(item.coverFrameUrl);
                    }
                    if (TextUtils.isEmpty(item.icon)) {
                        detailViewHolder.avatar.setImageResource(R.drawable.default_avatar);
                    } else  {
                        detailViewHolder.avatar.setImageURI(item.icon);
                    }
                    detailViewHolder.nameText.setText(item.name);
                    // timeText receives the formatted rice amount and amountText the level string;
                    // a level below 5 gets the low-level color.
                    detailViewHolder.timeText.setText(formatCoinText(item.rice));
                    detailViewHolder.amountText.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.user_level,item.level));
                    if (item.level < 5) {
                        detailViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.level_low));
                    } else {
                        detailViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.level_high));
                    }
                    // The rank shown is position + 1, so position 3 shows 4.
                    detailViewHolder.messageText.setText(String.valueOf(position + 1));
                }
                break;
            }
            case 13: {
                // Types 13 and 5 share the badge layout and differ only in whether its icon is
                // visible.
                RewardBadgeViewHolder badgeViewHolder = (RewardBadgeViewHolder) viewHolder;
                badgeViewHolder.icon.setVisibility(View.GONE);
                break;
            }
            case 5: {
                RewardBadgeViewHolder badgeViewHolder = (RewardBadgeViewHolder) viewHolder;
                badgeViewHolder.icon.setVisibility(View.VISIBLE);
                break;
            }
            case 10: {
                // Each top slot checks the array length first, so with too few items that slot
                // stays unbound. For example, with 2 items the type 12 slot at position 2 is
                // skipped.
                if (items != null && items.length >= 1) {
                    RiceRankResponse.RankItem item = items[0];
                    if (item != null) {
                        RewardHeaderViewHolder headerViewHolder = (RewardHeaderViewHolder) viewHolder;
                        if (TextUtils.isEmpty(item.icon)) {
                            headerViewHolder.avatar.setImageResource(R.drawable.default_avatar);
                        } else {
                            headerViewHolder.avatar.setImageURI(item.icon);
                        }
                        headerViewHolder.nameText.setText(item.name);
                        headerViewHolder.messageText.setText(createHighlightedText(item.rice));
                    }
                }
                break;
            }
            case 11: {
                if (items != null && items.length >= 2) {
                    RiceRankResponse.RankItem item = items[1];
                    if (item != null) {
                        RewardSenderViewHolder senderViewHolder = (RewardSenderViewHolder) viewHolder;
                        if (TextUtils.isEmpty(item.icon)) {
                            senderViewHolder.avatar.setImageResource(R.drawable.default_avatar);
                        } else {
                            senderViewHolder.avatar.setImageURI(item.icon);
                        }
                        senderViewHolder.nameText.setText(item.name);
                        senderViewHolder.messageText.setText(createHighlightedText(item.rice));
                    }
                }
                break;
            }
            case 12: {
                if (items != null && items.length >= 3) {
                    RiceRankResponse.RankItem item = items[2];
                    if (item != null) {
                        RewardReceiverViewHolder receiverViewHolder = (RewardReceiverViewHolder) viewHolder;
                        if (TextUtils.isEmpty(item.icon)) {
                            receiverViewHolder.avatar.setImageResource(R.drawable.default_avatar);
                        } else {
                            receiverViewHolder.avatar.setImageURI(item.icon);
                        }
                        receiverViewHolder.nameText.setText(item.name);
                        receiverViewHolder.messageText.setText(createHighlightedText(item.rice));
                    }
                }
                break;
            }
            default:
                // Any other view type is bound by the base adapter.
                super.bindItem(viewHolder, position);
                break;
        }
    }

    @Override
    public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                final View view = LayoutInflater.from(context).inflate(com.sysato.comic.reward.R.layout.reward_rank_detail_item, parent, false);
                return new RewardDetailViewHolder(view);
            }
            case 5:
            case 13: {
                final View view = LayoutInflater.from(context).inflate(com.sysato.comic.reward.R.layout.reward_rank_badge_item, parent, false);
                return new RewardBadgeViewHolder(view);
            }
            case 10: {
                final View view = LayoutInflater.from(context).inflate(com.sysato.comic.reward.R.layout.reward_rank_header_item, parent, false);
                return new RewardHeaderViewHolder(view);
            }
            case 11: {
                final View view = LayoutInflater.from(context).inflate(com.sysato.comic.reward.R.layout.reward_rank_sender_item, parent, false);
                return new RewardSenderViewHolder(view);
            }
            case 12: {
                final View view = LayoutInflater.from(context).inflate(com.sysato.comic.reward.R.layout.reward_rank_receiver_item, parent, false);
                return new RewardReceiverViewHolder(view);
            }
        }
        return super.createFooterViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are mapped here only in load state 0, which setItems selects when items exist;
        // other states use the base adapter's types.
        if (getLoadState() == 0) {
            // The top three ranks have their own layouts, shown in the order second, first, third.
            switch (position) {
                case 0:
                    return 11;
                case 1:
                    return 10;
                case 2:
                    return 12;
                case 3: {
                    // Position 3 is the badge row only when there are fewer than four items;
                    // otherwise it falls out of the switch and returns 0 as a detail row.
                    if (items == null || items.length < 4) {
                        return 13;
                    }
                }
            }
            return 0;
        }
        return super.getItemViewType(position);
    }

    private String formatCoinText(int coinCount) {
        // Formats the count with NumberFormatter and inserts it into the rice string resource.
        return context.getResources().getString(com.sysato.comic.reward.R.string.reward_rank_rice,NumberFormatter.formatCount(context,coinCount));
    }

    private SpannableString createHighlightedText(int coinCount) {
        String coinCountText = NumberFormatter.formatCount(context, coinCount);
        String totalCoinText = context.getResources().getString(com.sysato.comic.reward.R.string.reward_rank_top_rice,coinCountText);
        // The highlight assumes the formatted count ends the resource string. For example, a
        // 12-character result with a 5-character count colors characters 7 to 12.
        int startIndex = totalCoinText.length() - coinCountText.length();
        int endIndex = totalCoinText.length();
        SpannableString spannableString = new SpannableString(totalCoinText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.rank_highlight));
        // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the color, while text
        // added at its end does not.
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setItems(RiceRankResponse.RankItem[] items) {
        this.items = items;
        // Null or empty selects load state 5, and getContentCount then returns 0; any other array
        // selects state 0, so the position mapping applies.
        if (this.items == null || this.items.length == 0) {
            setLoadState(5);
        } else {
            setLoadState(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every bind goes through bindItem, whose switch must cover each type
        // createFooterViewHolder can create.
        bindItem((BaseViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFooterViewHolder(parent, viewType);
    }
}
