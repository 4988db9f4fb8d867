/*
 * Drives an episode payment overlay built from one inflated view tree. The constructor looks up
 * every row and panel once. bindData or bindUrgeMoreInfo then fill them from server results and
 * record a panelState. Later, showPanel, restorePanel and hidePanel use that state to pick which
 * of the main, buy, coupon, urge or unlock panels to show and animate. Each row click reports a
 * stats event through SpmReporter, wraps the choice in a PayClickEvent whose type code tells the
 * listener which purchase path was picked, and then notifies ShareTrackerHub; heights come from
 * dimension resources through updateSelectRow, applyLayoutMode and applyWidths.
 */
package app.episode.pay;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.payment.R;
import com.sysato.comic.models.ComicDetailEpisodesResult.UrgeMoreInfo;

import app.analytics.ShareTrackerHub;
import app.comic.util2.LevelLabels;
import app.comic.util2.SpmReporter;
import app.font.LanguageUtils;
import app.navigate.ContentTypeNames;
import purchase.BuyEpisodeInfoResult;

/**
 * Keeps only view references, the three ids, the bound listeners and panelState. An instance is
 * tied to the view tree given to its constructor and, like any view code, is meant to be called on
 * the UI thread.
 */
public class EpisodePayPanel {
    /**
     * cartoonId, contentType and episodeId are read only when a stats bundle or tracker call is
     * built inside a click handler. Changing them after binding therefore still affects clicks on
     * rows bound earlier.
     */
    private int cartoonId;
    private int contentType;
    private AppCompatImageView closeIcon;
    private AppCompatTextView closeText;
    private LinearLayout couponPanel;
    private ImageView couponIcon;
    private TextView couponTitle;
    private TextView couponButton;
    private int episodeId;
    private AppCompatImageView episodeIcon;
    private AppCompatImageView lockIcon;
    private View rootView;
    private ImageView vipIcon;
    private LinearLayout mainPanel;
    private LinearLayout chapterPanel;
    private RelativeLayout riceRow;
    private TextView riceTitle;
    private TextView riceCount;
    private TextView riceDesc;
    private RelativeLayout adRow;
    private TextView adTitle;
    private ImageView adIcon;
    private TextView adSubtitle;
    private RelativeLayout buyAllRow;
    private TextView buyAllTitle;
    private TextView buyAllCount;
    private TextView buyAllDesc;
    private RelativeLayout batchRow1;
    private TextView batchTitle1;
    private TextView batchCount1;
    private TextView batchDesc1;
    private RelativeLayout batchRow2;
    private TextView batchTitle2;
    private TextView batchCount2;
    private TextView batchDesc2;
    private RelativeLayout vipRow1;
    private TextView vipTitle1;
    private ImageView vipIcon1;
    private RelativeLayout vipRow2;
    private TextView vipTitle2;
    private ImageView vipIcon2;
    private TextView vipDesc2;
    private RelativeLayout selectRow;
    private CheckBox selectCheckBox;
    private LinearLayout urgePanel;
    private TextView urgeButton;
    private ImageView urgeIcon;
    private Context context;
    // Fee type of the bound data; 100 marks the advance / urge-more panel
    private int panelState;
    private AppCompatTextView episodeTitle;
    private AppCompatTextView pointsText;
    private AppCompatTextView actionButton;
    private AppCompatTextView descText;
    private AppCompatTextView priceText;
    /**
     * Three avatar slots, filled in order from the purchasers' photo list; slots past the end of
     * the list are hidden.
     */
    private SimpleDraweeView[] thumbnails;
    private AppCompatImageView moreIcon;
    private ConstraintLayout pricePanel;
    private LinearLayout buyPanel;
    /**
     * Every row listener reads this field at click time rather than capturing it. Replacing it
     * through bindData therefore redirects clicks on rows that were bound before.
     */
    private OnPayActionListener payListener;
    private LinearLayout unlockPanel;
    /**
     * Used only by the coupon button in bindCouponRow; the pay listener is never called from that
     * path.
     */
    private OnRiceSelectListener riceSelectListener;

    /**
     * Every view looked up here is later used without a null check, so the layout passed in has to
     * contain all of them. The context is taken from the root once and used for every resource
     * lookup.
     */
    public EpisodePayPanel(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();

        mainPanel = (LinearLayout) rootView.findViewById(R.id.K);
        vipIcon = (ImageView) rootView.findViewById(R.id.D);
        // The same language check picks the drawable for vipIcon here and for episodeIcon further
        // down, so both icons always switch together.
        LanguageUtils.Companion helper = LanguageUtils.Companion;
        if (helper.isEnglish()) {
            vipIcon.setImageResource(R.drawable.g);
        } else {
            vipIcon.setImageResource(R.drawable.h);
        }
        chapterPanel = (LinearLayout) rootView.findViewById(R.id.E);
        riceRow = (RelativeLayout) rootView.findViewById(R.id.G);
        riceTitle = (TextView) rootView.findViewById(R.id.J);
        riceCount = (TextView) rootView.findViewById(R.id.I);
        riceDesc = (TextView) rootView.findViewById(R.id.H);
        adRow = (RelativeLayout) rootView.findViewById(R.id.d);
        adTitle = (TextView) rootView.findViewById(R.id.f);
        adIcon = (ImageView) rootView.findViewById(R.id.c);
        adSubtitle = (TextView) rootView.findViewById(R.id.e);
        buyAllRow = (RelativeLayout) rootView.findViewById(R.id.z);
        buyAllTitle = (TextView) rootView.findViewById(R.id.y);
        buyAllCount = (TextView) rootView.findViewById(R.id.x);
        buyAllDesc = (TextView) rootView.findViewById(R.id.w);
        batchRow1 = (RelativeLayout) rootView.findViewById(R.id.L);
        batchTitle1 = (TextView) rootView.findViewById(R.id.O);
        batchCount1 = (TextView) rootView.findViewById(R.id.N);
        batchDesc1 = (TextView) rootView.findViewById(R.id.M);
        batchRow2 = (RelativeLayout) rootView.findViewById(R.id.P);
        batchTitle2 = (TextView) rootView.findViewById(R.id.S);
        batchCount2 = (TextView) rootView.findViewById(R.id.R);
        batchDesc2 = (TextView) rootView.findViewById(R.id.Q);
        vipRow1 = (RelativeLayout) rootView.findViewById(R.id.c0);
        vipTitle1 = (TextView) rootView.findViewById(R.id.d0);
        vipIcon1 = (ImageView) rootView.findViewById(R.id.b0);
        vipRow2 = (RelativeLayout) rootView.findViewById(R.id.Z);
        vipTitle2 = (TextView) rootView.findViewById(R.id.a0);
        vipIcon2 = (ImageView) rootView.findViewById(R.id.Y);
        vipDesc2 = (TextView) rootView.findViewById(R.id.X);
        selectRow = (RelativeLayout) rootView.findViewById(R.id.a);
        selectCheckBox = (CheckBox) rootView.findViewById(R.id.b);
        urgePanel = (LinearLayout) rootView.findViewById(R.id.B);
        urgeButton = (TextView) rootView.findViewById(R.id.C);
        urgeIcon = (ImageView) rootView.findViewById(R.id.A);
        couponPanel = (LinearLayout) rootView.findViewById(R.id.U);
        couponIcon = (ImageView) rootView.findViewById(R.id.T);
        couponTitle = (TextView) rootView.findViewById(R.id.W);
        couponButton = (TextView) rootView.findViewById(R.id.V);
        buyPanel = (LinearLayout) rootView.findViewById(R.id.n);
        episodeTitle = (AppCompatTextView) rootView.findViewById(R.id.q);
        episodeIcon = (AppCompatImageView) rootView.findViewById(R.id.r);
        if (helper.isEnglish()) {
            episodeIcon.setImageResource(R.drawable.g);
        } else {
            episodeIcon.setImageResource(R.drawable.h);
        }
        lockIcon = (AppCompatImageView) rootView.findViewById(R.id.m);
        priceText = (AppCompatTextView) rootView.findViewById(R.id.l);
        pointsText = (AppCompatTextView) rootView.findViewById(R.id.p);
        actionButton = (AppCompatTextView) rootView.findViewById(R.id.g);
        descText = (AppCompatTextView) rootView.findViewById(R.id.o);
        moreIcon = (AppCompatImageView) rootView.findViewById(R.id.s);
        // Slot order is fixed here: photo 0, 1 and 2 of the purchaser list go to these three views
        // in this order in both bindEpisodeInfo and bindUrgeMoreInfo.
        thumbnails = new SimpleDraweeView[3];
        thumbnails[0] = (SimpleDraweeView) rootView.findViewById(R.id.t);
        thumbnails[1] = (SimpleDraweeView) rootView.findViewById(R.id.v);
        thumbnails[2] = (SimpleDraweeView) rootView.findViewById(R.id.u);
        unlockPanel = (LinearLayout) rootView.findViewById(R.id.j);
        pricePanel = (ConstraintLayout) rootView.findViewById(R.id.h);
        closeIcon = (AppCompatImageView) rootView.findViewById(R.id.i);
        closeText = (AppCompatTextView) rootView.findViewById(R.id.k);
    }

    /**
     * Reports the click first, then passes the urge info's episode id to onUrgeMore. The report is
     * sent even when no buy listener was given.
     */
    private void onUrgeMoreClick(final OnBuyListener onBuyListener, final UrgeMoreInfo info, View view) {
        SpmReporter.reportClick("episode_pay.buy_by_urge_more.0", buildStatsBundle());
        if (onBuyListener != null) {
            onBuyListener.onUrgeMore(info.episodesId);
        }
    }

    /**
     * Forwards a tap on the root view to onBuyClick. bindUrgeMoreInfo attaches it, and bindData
     * and showPanel remove it again by setting the root click listener to null.
     */
    private static void onCloseClick(final OnBuyListener onBuyListener, View view) {
        if (onBuyListener != null) {
            onBuyListener.onBuyClick();
        }
    }

    /**
     * An advance purchase sends PayClickEvent type 1 with only the advance's discountId. The rice
     * rows also send type 1, but they set a vipType as well.
     */
    private void onAdvanceBuyClick(final BuyEpisodeInfoResult.AdvanceItem info, View view) {
        SpmReporter.reportClick("episode_pay.buy_by_advance.0", buildStatsBundle());
        PayClickEvent event = new PayClickEvent();
        event.type = 1;
        event.discountId = info.discountId;
        OnPayActionListener onPayActionListener = payListener;
        if (onPayActionListener != null) {
            onPayActionListener.onPayAction(event);
        }
    }

    /**
     * Hides only the seven option rows. couponPanel, the select row and the outer panels are left
     * as they are; bindCouponRow and the show and hide methods handle those.
     */
    private void hideAllRows() {
        riceRow.setVisibility(View.GONE);
        adRow.setVisibility(View.GONE);
        buyAllRow.setVisibility(View.GONE);
        batchRow1.setVisibility(View.GONE);
        batchRow2.setVisibility(View.GONE);
        vipRow1.setVisibility(View.GONE);
        vipRow2.setVisibility(View.GONE);
    }

    /**
     * Turns a number into a styled label. For example, count 120 becomes the text 120, a space and
     * the unit string, with the number emphasised.
     */
    private static SpannableStringBuilder buildCountLabel(Context context, int count, int unitRes) {
        return buildSpannedLabel(context, String.valueOf(count), unitRes);
    }

    /**
     * Builds value, space, suffix and styles the two parts separately. For value "120" the digits
     * cover indices 0 to 3 and get the accent color, 1.4x size and bold. The suffix color covers
     * index 3 to the end, so it includes the joining space.
     */
    private static SpannableStringBuilder buildSpannedLabel(Context context, String value, int suffixRes) {
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append(" ");
        sb.append(context.getResources().getString(suffixRes));

        SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
        ForegroundColorSpan accentColor = new ForegroundColorSpan(
                context.getResources().getColor(com.bravovio.comic.base.res.R.color.i));
        // The inclusive flags let text inserted at either edge of the number take its color and
        // size. Bold uses exclusive bounds, so it does not grow on insertion.
        builder.setSpan(accentColor, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
        builder.setSpan(sizeSpan, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(boldSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan suffixColor = new ForegroundColorSpan(
                context.getResources().getColor(com.sysato.comic.base.ui.R.color.m));
        builder.setSpan(suffixColor, value.length(), sb.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Only ad unlock types 1, 2 and 3 show the row; any other value, including 0, hides it without
     * notifying the listener. For a shown row, onStateChanged receives true and the type during
     * binding, before any click happens.
     */
    private void updateAdRow(int adUnlockType) {
        if (adUnlockType == 1 || adUnlockType == 2 || adUnlockType == 3) {
            OnPayActionListener onPayActionListener = payListener;
            if (onPayActionListener != null) {
                onPayActionListener.onStateChanged(true, adUnlockType);
            }
            adRow.setVisibility(View.VISIBLE);
            // Type 3 gets its own title and icon and no subtitle. Types 1 and 2 share the other
            // title and icon and keep the subtitle visible.
            if (adUnlockType == 3) {
                adTitle.setText(R.string.c);
                adIcon.setImageResource(R.drawable.c);
                adSubtitle.setVisibility(View.GONE);
            } else {
                adTitle.setText(R.string.d);
                adIcon.setImageResource(R.drawable.d);
                adSubtitle.setVisibility(View.VISIBLE);
            }
            // An ad click sends PayClickEvent type 3 with no other field set here, then tells the
            // tracker.
            adRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.unlock_by_ad.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 3;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyDismiss(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            adRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the shared buy panel from an advance item. bindUrgeMoreInfo writes to the same views,
     * so whichever ran last decides the text, the lock drawable and the action button handler.
     */
    private void bindEpisodeInfo(final BuyEpisodeInfoResult.AdvanceItem info) {
        String episodeTitleText = info.title;
        episodeTitle.setText(episodeTitleText);
        lockIcon.setImageResource(R.drawable.e);
        priceText.setText(info.content);
        pointsText.setText(String.valueOf(info.price));
        actionButton.setText(info.buyTitle);

        String message = info.purchasedMessage;
        descText.setText(message);
        // Example: 5 purchasers with 3 photos shows all three avatars plus the more icon. Exactly
        // 3 purchasers leaves the more icon hidden.
        moreIcon.setVisibility((info.purchasedUserCount > 3) ? View.VISIBLE : View.GONE);

        // A null photo array hides all three slots. An array of 2 photos shows slots 0 and 1 and
        // hides slot 2.
        for (int i = 0; i < thumbnails.length; i++) {
            String[] users = info.purchasedUserPhotos;
            if (users != null && users.length > i) {
                thumbnails[i].setVisibility(View.VISIBLE);
                thumbnails[i].setImageURI(info.purchasedUserPhotos[i]);
            } else {
                thumbnails[i].setVisibility(View.GONE);
            }
        }
        // Replaces any handler set by bindUrgeMoreInfo, so triggerActionClick now starts an
        // advance purchase.
        actionButton.setOnClickListener(view -> onAdvanceBuyClick(info, view));
    }

    /**
     * Shows the buy-all row only for a positive full price; 0 or a negative price hides it. The
     * description is cleared because this path carries no message. bindBuyAllSummary fills the
     * same row with one.
     */
    private void bindBuyAllRow(final int fullPrice) {
        if (fullPrice > 0) {
            buyAllRow.setVisibility(View.VISIBLE);
            SpannableStringBuilder countText = buildCountLabel(context, fullPrice, R.string.b);
            buyAllCount.setText(countText);
            buyAllDesc.setText("");
            // Sends type 6 without a discountId. The summary variant of this row sets one.
            buyAllRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_all.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 6;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyShelf(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            buyAllRow.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first two pack items get rows; any further items are ignored. A null or empty array
     * hides both rows.
     */
    private void bindBatchRows(final BuyEpisodeInfoResult.PackBuyItem[] batchItems) {
        if (batchItems != null && batchItems.length > 0) {
            batchRow1.setVisibility(View.VISIBLE);
            batchTitle1.setText(batchItems[0].titleInfo);
            batchCount1.setText(buildCountLabel(context, batchItems[0].fee, R.string.b));
            batchDesc1.setText(batchItems[0].msg);
            batchRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reported amount is the number of episode ids in the pack, so a pack of
                    // 10 ids reports amount 10. The same ids reach the listener as secondArg with
                    // type 5.
                    Bundle sb = buildStatsBundle();
                    sb.putInt("amount", batchItems[0].episodeIds.length);
                    SpmReporter.reportClick("episode_pay.batch_buy.0", sb);
                    PayClickEvent event = new PayClickEvent();
                    event.type = 5;
                    event.secondArg = batchItems[0].episodeIds;
                    event.discountId = batchItems[0].discountId;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyDownload(context, cartoonId, episodeId, batchItems[0].episodeIds.length, ContentTypeNames.getName(contentType));
                }
            });

            // With exactly one pack item the second row is hidden, so a row from an earlier bind
            // does not stay on screen.
            if (batchItems.length > 1) {
                batchRow2.setVisibility(View.VISIBLE);
                batchTitle2.setText(batchItems[1].titleInfo);
                batchCount2.setText(buildCountLabel(context, batchItems[1].fee, R.string.b));
                batchDesc2.setText(batchItems[1].msg);
                batchRow2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the first row's handler but reads index 1, so each row reports
                        // and buys its own pack.
                        Bundle sb = buildStatsBundle();
                        sb.putInt("amount", batchItems[1].episodeIds.length);
                        SpmReporter.reportClick("episode_pay.batch_buy.0", sb);
                        PayClickEvent event = new PayClickEvent();
                        event.type = 5;
                        event.secondArg = batchItems[1].episodeIds;
                        event.discountId = batchItems[1].discountId;
                        OnPayActionListener onPayActionListener = payListener;
                        if (onPayActionListener != null) {
                            onPayActionListener.onPayAction(event);
                        }
                        ShareTrackerHub.notifyDownload(context, cartoonId, episodeId, batchItems[1].episodeIds.length, ContentTypeNames.getName(contentType));
                    }
                });
            } else {
                batchRow2.setVisibility(View.GONE);
            }
        } else {
            batchRow1.setVisibility(View.GONE);
            batchRow2.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 1 path. A non-null subscription item shows the rice row with its fee and message;
     * null hides it. A click sends type 1 with the item's vipType and discountId.
     */
    private void bindRiceRow(final BuyEpisodeInfoResult.NewSubscriptionItem item) {
        if (item != null) {
            riceRow.setVisibility(View.VISIBLE);
            riceCount.setText(buildCountLabel(context, item.fee, R.string.b));
            riceDesc.setText(item.msg);
            riceRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_by_rice.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 1;
                    event.vipType = item.vipType;
                    event.discountId = item.discountId;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyComment(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            riceRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 4 path. Fills the buy-all row from a total-buy item, including its message. A click
     * sends type 6 with the item's discountId.
     */
    private void bindBuyAllSummary(final BuyEpisodeInfoResult.NewTotalBuyItem item) {
        if (item != null) {
            buyAllRow.setVisibility(View.VISIBLE);
            buyAllCount.setText(buildCountLabel(context, item.fee, R.string.b));
            buyAllDesc.setText(item.msg);
            buyAllRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_all.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 6;
                    event.discountId = item.discountId;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyShelf(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            buyAllRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 2 path. A non-null item shows both the rice row and vipRow1; their clicks send type
     * 1 and type 2 respectively. A null item changes nothing here, so both rows stay as
     * hideAllRows left them.
     */
    private void bindUnlockRiceRow(final BuyEpisodeInfoResult.NewUnlockItem item) {
        if (item != null) {
            riceRow.setVisibility(View.VISIBLE);
            riceCount.setText(buildCountLabel(context, item.fee, R.string.b));
            riceDesc.setText(item.msg);
            riceRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.unlock_by_rice.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 1;
                    event.vipType = item.vipType;
                    event.discountId = item.discountId;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyHide(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
            vipRow1.setVisibility(View.VISIBLE);
            // vipType 1 picks one badge drawable and every other value picks the second. The same
            // rule is used for vipIcon2 in the other VIP rows.
            if (item.vipType == 1) {
                vipIcon1.setImageResource(R.drawable.a);
            } else {
                vipIcon1.setImageResource(R.drawable.b);
            }
            String levelLabel = LevelLabels.getLabel(context, item.vipType);
            // The title format string receives the level label for the item's vipType as its
            // argument.
            vipTitle1.setText(context.getResources().getString(R.string.f, levelLabel));
            vipRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 2;
                    event.vipType = item.vipType;
                    // The listener receives a main spm built from the same key that was just
                    // reported for this click.
                    event.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        }
    }

    /**
     * Fee type 6 path. Shows couponPanel, which restorePanel and hidePanel pick when panelState is
     * 6. The button passes the item's action string to the rice select listener instead of the pay
     * listener, and sends no stats report.
     */
    private void bindCouponRow(final BuyEpisodeInfoResult.NewUnsupportedItem item) {
        if (item != null) {
            couponPanel.setVisibility(View.VISIBLE);
            couponTitle.setText(item.message);
            couponButton.setText(item.btnWords);
            couponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnRiceSelectListener onRiceSelectListener = riceSelectListener;
                    if (onRiceSelectListener != null) {
                        onRiceSelectListener.onRiceSelected(item.action);
                    }
                }
            });
        } else {
            couponPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 3 path. Fills vipRow2 with a level-formatted title and one description string. A
     * click sends type 7 with the item's vipType.
     */
    private void bindVipRow1(final BuyEpisodeInfoResult.NewVipExclusiveItem item) {
        if (item != null) {
            vipRow2.setVisibility(View.VISIBLE);
            vipTitle2.setText(context.getResources().getString(R.string.g, LevelLabels.getLabel(context, item.vipType)));
            vipDesc2.setText(context.getResources().getString(R.string.h, LevelLabels.getLabel(context, item.vipType)));
            if (item.vipType == 1) {
                vipIcon2.setImageResource(R.drawable.a);
            } else {
                vipIcon2.setImageResource(R.drawable.b);
            }
            vipRow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 7;
                    event.vipType = item.vipType;
                    event.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            vipRow2.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 5 path. Uses the same row and title format as the type 3 path but a different
     * description string, and a click sends type 8.
     */
    private void bindVipRow2(final BuyEpisodeInfoResult.NewVipFirstSeeItem item) {
        if (item != null) {
            vipRow2.setVisibility(View.VISIBLE);
            vipTitle2.setText(context.getResources().getString(R.string.g, LevelLabels.getLabel(context, item.vipType)));
            vipDesc2.setText(context.getResources().getString(R.string.i, LevelLabels.getLabel(context, item.vipType)));
            if (item.vipType == 1) {
                vipIcon2.setImageResource(R.drawable.a);
            } else {
                vipIcon2.setImageResource(R.drawable.b);
            }
            vipRow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 8;
                    event.vipType = item.vipType;
                    event.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            vipRow2.setVisibility(View.GONE);
        }
    }

    /**
     * Fee type 7 path. Shows the rice row and vipRow1 like the type 2 path, but their clicks send
     * types 9 and 10 instead of 1 and 2. A null item hides vipRow2, which hideAllRows had already
     * hidden.
     */
    private void bindUnlockVipRow(final BuyEpisodeInfoResult.NewVipFreeSeeItem item) {
        if (item != null) {
            riceRow.setVisibility(View.VISIBLE);
            riceCount.setText(buildCountLabel(context, item.fee, R.string.b));
            riceDesc.setText(item.msg);
            riceRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_by_rice.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 9;
                    event.vipType = item.vipType;
                    event.discountId = item.discountId;
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyComment(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
            vipRow1.setVisibility(View.VISIBLE);
            if (item.vipType == 1) {
                vipIcon1.setImageResource(R.drawable.a);
            } else {
                vipIcon1.setImageResource(R.drawable.b);
            }
            String levelLabel = LevelLabels.getLabel(context, item.vipType);
            vipTitle1.setText(context.getResources().getString(R.string.f, levelLabel));
            vipRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildStatsBundle());
                    PayClickEvent event = new PayClickEvent();
                    event.type = 10;
                    event.vipType = item.vipType;
                    event.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    OnPayActionListener onPayActionListener = payListener;
                    if (onPayActionListener != null) {
                        onPayActionListener.onPayAction(event);
                    }
                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getName(contentType));
                }
            });
        } else {
            vipRow2.setVisibility(View.GONE);
        }
    }

    /**
     * Writes into the view's existing layout params and sets them back, which requests a new
     * layout. The view must already have layout params, since they are not created here.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Toggle select checkbox visibility and states.
     *
     * @param status 1 -> checked; -1 -> visible but unchecked; otherwise hidden
     * @param isLandscape panel layout mode flag
     */
    public void updateSelectRow(int status, int isLandscape) {
        if (status == 1) {
            selectRow.setVisibility(View.VISIBLE);
            selectCheckBox.setChecked(true);
        } else if (status == -1) {
            selectRow.setVisibility(View.VISIBLE);
            selectCheckBox.setChecked(false);
        } else {
            selectRow.setVisibility(View.GONE);
        }

        // Landscape flag 1 uses dimen e and any other value uses dimen f. Example: portrait with
        // the row shown gives dimen f plus dimen i, the same sum applyLayoutMode computes for that
        // case.
        int panelHeight = (int) (isLandscape == 1
                ? context.getResources().getDimension(R.dimen.e)
                : context.getResources().getDimension(R.dimen.f));
        // Checked after the visibility change above, so the extra height follows the status that
        // was just applied.
        if (isSelectRowVisible()) {
            panelHeight += (int) context.getResources().getDimension(R.dimen.i);
        }
        setViewHeight(mainPanel, panelHeight);
    }

    public void setCartoonId(int cartoonId) {
        this.cartoonId = cartoonId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    /**
     * Applies one visibility to six icons at once. applyLayoutMode shows them for mode 1 and hides
     * them for every other mode.
     */
    public void setStatusVisibility(int visibility) {
        vipIcon.setVisibility(visibility);
        urgeIcon.setVisibility(visibility);
        couponIcon.setVisibility(visibility);
        episodeIcon.setVisibility(visibility);
        lockIcon.setVisibility(visibility);
        closeIcon.setVisibility(visibility);
    }

    /**
     * Only couponButton clicks use this listener, and it can be replaced at any time because the
     * handler reads the field when clicked.
     */
    public void setRiceSelectListener(OnRiceSelectListener l) {
        riceSelectListener = l;
    }

    /**
     * Mode 1 shows the icons and uses dimensions e, d, b and h. Any other mode hides the icons,
     * gives the chapter panel the main height, and lowers the row value by a shared UI dimension
     * before using a, g and f. pricePadding becomes the height of every option row through
     * applyWidths.
     */
    public void applyLayoutMode(int layoutMode) {
        int pricePadding = (int) context.getResources().getDimension(R.dimen.c);
        ConstraintLayout.LayoutParams priceLp = (ConstraintLayout.LayoutParams) priceText.getLayoutParams();
        LinearLayout.LayoutParams pricePanelLp = (LinearLayout.LayoutParams) pricePanel.getLayoutParams();
        int mainHeight;
        int chapterHeight;
        if (layoutMode == 1) {
            setStatusVisibility(View.VISIBLE);
            mainHeight = (int) context.getResources().getDimension(R.dimen.e);
            chapterHeight = (int) context.getResources().getDimension(R.dimen.d);
            priceLp.topMargin = (int) context.getResources().getDimension(R.dimen.b);
            pricePanelLp.height = (int) context.getResources().getDimension(R.dimen.h);
        } else {
            setStatusVisibility(View.GONE);
            mainHeight = (int) context.getResources().getDimension(R.dimen.f);
            chapterHeight = mainHeight;
            pricePadding -= (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.G);
            priceLp.topMargin = (int) context.getResources().getDimension(R.dimen.a);
            pricePanelLp.height = (int) context.getResources().getDimension(R.dimen.g);
        }
        // The mutated params are set back so the new margin and height take effect.
        priceText.setLayoutParams(priceLp);
        pricePanel.setLayoutParams(pricePanelLp);
        // Adds dimen i to the main height when the select row is visible, as updateSelectRow does,
        // so calling either method gives the same main panel height.
        applyWidths(isSelectRowVisible()
                ? mainHeight + (int) context.getResources().getDimension(R.dimen.i)
                : mainHeight, chapterHeight, pricePadding);
    }

    /**
     * Bind buy/pay data to the panel rows.
     */
    public void bindData(BuyEpisodeInfoResult.BuyEpisodeInfo data, OnPayActionListener onPayActionListener) {
        // The listener is stored and the root tap handler dropped before the null check. Even a
        // null data therefore replaces the previous listener and removes the urge tap handler.
        payListener = onPayActionListener;
        rootView.setOnClickListener(null);
        if (data == null) {
            return;
        }

        int feeType = data.feeType;
        // For fee types 1, 2 and 7, a non-null advance item replaces the option rows. panelState
        // 100 sends later showing to buyPanel, and the rows are neither hidden nor rebound on this
        // path.
        if (feeType == 1 || feeType == 2 || feeType == 7) {
            BuyEpisodeInfoResult.AdvanceItem advance = data.advance;
            if (advance != null) {
                panelState = 100;
                bindEpisodeInfo(advance);
                return;
            }
        }

        // From here the rows are rebuilt from scratch. panelState keeps the raw fee type, so
        // restorePanel shows couponPanel for 6 and mainPanel for every other value.
        hideAllRows();
        panelState = data.feeType;

        // Fee types outside 1 to 7 bind nothing. Every row stays hidden while mainPanel is still
        // the panel that restorePanel would show.
        switch (data.feeType) {
            case 1:
                bindRiceRow(data.newSubscription);
                updateAdRow(data.adUnlockType);
                bindBuyAllRow(data.fullPrice);
                bindBatchRows(data.packBuyItems);
                break;
            case 2:
                bindUnlockRiceRow(data.newUnlock);
                updateAdRow(data.adUnlockType);
                break;
            case 3:
                bindVipRow1(data.newVipExclusive);
                break;
            case 4:
                bindBuyAllSummary(data.newTotalBuy);
                break;
            case 5:
                bindVipRow2(data.newVipFirstSee);
                break;
            case 6:
                bindCouponRow(data.newUnsupported);
                break;
            case 7:
                bindUnlockVipRow(data.newVipFree);
                updateAdRow(data.adUnlockType);
                bindBuyAllRow(data.fullPrice);
                bindBatchRows(data.packBuyItems);
                break;
        }
    }

    /**
     * Bind unlock/urge panel click listeners.
     */
    public void bindClickListeners(View.OnClickListener clickListener) {
        // Both handlers hide their own panel and the root before forwarding to the same listener.
        // The listener gets the tapped view, so it can tell the urge button from the close text.
        urgeButton.setOnClickListener(view -> onUrgeHandled(clickListener, view));
        closeText.setOnClickListener(view -> onUnlockHandled(clickListener, view));
    }

    /**
     * Populate urge info panel.
     */
    public void bindUrgeMoreInfo(final UrgeMoreInfo data, final OnBuyListener onBuyListener) {
        // Set first, so restorePanel and hidePanel treat this content as the buy panel; the option
        // rows are left untouched.
        panelState = 100;

        episodeTitle.setText(data.title);
        // Uses a different lock drawable from bindEpisodeInfo, and the rice amount takes the place
        // of the advance price.
        lockIcon.setImageResource(R.drawable.f);
        priceText.setText(data.content);
        pointsText.setText(String.valueOf(data.rice));
        actionButton.setText(data.buyTitle);

        descText.setText(data.purchasedMessage);
        moreIcon.setVisibility((data.purchasedUserCount > 3) ? View.VISIBLE : View.GONE);

        for (int i = 0; i < thumbnails.length; i++) {
            String[] users = data.purchasedUserPhotos;
            if (users != null && users.length > i) {
                thumbnails[i].setVisibility(View.VISIBLE);
                thumbnails[i].setImageURI(data.purchasedUserPhotos[i]);
            } else {
                thumbnails[i].setVisibility(View.GONE);
            }
        }

        // Replaces any advance handler on the same button, so triggerActionClick now asks for more
        // episodes.
        actionButton.setOnClickListener(view -> onUrgeMoreClick(onBuyListener, data, view));
        // Tapping anywhere on the root calls onBuyClick until bindData or showPanel clears this
        // handler.
        rootView.setOnClickListener(view -> onCloseClick(onBuyListener, view));
    }

    /**
     * Show panel; showUnlockVariant decides whether to reveal the urge panel or the unlock panel.
     */
    public void showPanel(boolean showUnlockVariant) {
        // Cancels animations still running on any of the five panels before the visibilities below
        // are changed.
        hideAnimations();
        rootView.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.GONE);
        buyPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
        if (showUnlockVariant) {
            urgePanel.setVisibility(View.GONE);
            // The enter animation runs only when the panel was hidden, so repeated calls do not
            // restart it.
            if (unlockPanel.getVisibility() != View.VISIBLE) {
                unlockPanel.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, com.bravovio.comic.base.res.R.anim.a);
                unlockPanel.startAnimation(anim);
            }
        } else {
            unlockPanel.setVisibility(View.GONE);
            if (urgePanel.getVisibility() != View.VISIBLE) {
                urgePanel.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, com.bravovio.comic.base.res.R.anim.a);
                urgePanel.startAnimation(anim);
            }
        }
        // Removes any root tap handler left by bindUrgeMoreInfo while the urge or unlock panel is
        // showing.
        rootView.setOnClickListener(null);
    }

    /**
     * Restore the buy panel visibility based on the current panel state.
     */
    public void restorePanel() {
        hideAnimations();
        rootView.setVisibility(View.VISIBLE);
        urgePanel.setVisibility(View.GONE);
        unlockPanel.setVisibility(View.GONE);
        // One animation instance is loaded here and started on at most one of the three panels
        // below.
        Animation anim = AnimationUtils.loadAnimation(context, com.bravovio.comic.base.res.R.anim.a);
        // panelState 6 means the coupon path and 100 means the advance or urge buy panel; any
        // other fee type falls through to mainPanel.
        if (panelState == 6) {
            mainPanel.setVisibility(View.GONE);
            buyPanel.setVisibility(View.GONE);
            if (couponPanel.getVisibility() != View.VISIBLE) {
                couponPanel.setVisibility(View.VISIBLE);
                couponPanel.startAnimation(anim);
            }
        } else if (panelState == 100) {
            mainPanel.setVisibility(View.GONE);
            couponPanel.setVisibility(View.GONE);
            if (buyPanel.getVisibility() != View.VISIBLE) {
                buyPanel.setVisibility(View.VISIBLE);
                buyPanel.startAnimation(anim);
            }
        } else {
            buyPanel.setVisibility(View.GONE);
            couponPanel.setVisibility(View.GONE);
            if (mainPanel.getVisibility() != View.VISIBLE) {
                mainPanel.setVisibility(View.VISIBLE);
                mainPanel.startAnimation(anim);
            }
        }
    }

    /**
     * Update main panel, chapter panel and row heights.
     */
    public void applyWidths(int mainHeight, int chapterHeight, int rowHeight) {
        // The third argument sets the same height on all seven option rows, whichever of them are
        // currently visible.
        setViewHeight(mainPanel, mainHeight);
        setViewHeight(chapterPanel, chapterHeight);
        setViewHeight(riceRow, rowHeight);
        setViewHeight(adRow, rowHeight);
        setViewHeight(buyAllRow, rowHeight);
        setViewHeight(batchRow1, rowHeight);
        setViewHeight(batchRow2, rowHeight);
        setViewHeight(vipRow1, rowHeight);
        setViewHeight(vipRow2, rowHeight);
    }

    /**
     * Runs whichever handler the last bindEpisodeInfo or bindUrgeMoreInfo attached, as if the
     * button were tapped.
     */
    public void triggerActionClick() {
        actionButton.callOnClick();
    }

    /**
     * Reflects the ad row's selected state as last set through setSelectedState.
     */
    public boolean isSelected() {
        return adIcon.isSelected();
    }

    public boolean isSelectRowVisible() {
        return selectRow.getVisibility() == View.VISIBLE;
    }

    public View getRootViewPublic() {
        return rootView;
    }

    public boolean isRootVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when any of the three panels that restorePanel can show is visible. The urge and unlock
     * panels are not counted.
     */
    public boolean isAnyPanelVisible() {
        return mainPanel.getVisibility() == View.VISIBLE
                || buyPanel.getVisibility() == View.VISIBLE
                || couponPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Hide panel; optionally animate and report completion.
     */
    public void hidePanel(boolean animate, OnAnimationDoneListener listener) {
        // The urge and unlock panels are hidden at once without animation. Only the panel that
        // matches panelState plays the exit animation.
        urgePanel.setVisibility(View.GONE);
        unlockPanel.setVisibility(View.GONE);
        if (animate) {
            // The root has to stay visible while the exit animation plays; it is hidden in
            // onAnimationEnd.
            rootView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this.context, com.bravovio.comic.base.res.R.anim.b);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.GONE);
                    buyPanel.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onDone();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The panel chosen by panelState is made visible even if it was hidden, so the exit
            // animation has a view to play on.
            if (panelState == 6) {
                couponPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
                buyPanel.setVisibility(View.GONE);
                couponPanel.startAnimation(anim);
            } else if (panelState == 100) {
                couponPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.GONE);
                buyPanel.setVisibility(View.VISIBLE);
                buyPanel.startAnimation(anim);
            } else {
                couponPanel.setVisibility(View.GONE);
                buyPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                mainPanel.startAnimation(anim);
            }
            return;
        }
        // Without animation the listener is called synchronously, before this method returns.
        rootView.setVisibility(View.GONE);
        mainPanel.setVisibility(View.GONE);
        buyPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDone();
        }
    }

    /**
     * Each click gets a fresh bundle. Batch handlers add an amount key to their own copy without
     * affecting other reports.
     */
    private Bundle buildStatsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", cartoonId);
        bundle.putInt("episode_id", episodeId);
        bundle.putString("content_type", ContentTypeNames.getName(contentType));
        return bundle;
    }

    /**
     * Hides the root and the urge panel, then forwards the click; the unlock panel is handled by
     * its own handler.
     */
    private void onUrgeHandled(View.OnClickListener listener, View view) {
        hideAnimations();
        rootView.setVisibility(View.GONE);
        urgePanel.setVisibility(View.GONE);
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void onUnlockHandled(View.OnClickListener listener, View view) {
        hideAnimations();
        rootView.setVisibility(View.GONE);
        unlockPanel.setVisibility(View.GONE);
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Called before visibility changes in showPanel, restorePanel and both panel handlers.
     * hidePanel does not call it and relies on its own animation listener instead.
     */
    private void hideAnimations() {
        mainPanel.clearAnimation();
        buyPanel.clearAnimation();
        couponPanel.clearAnimation();
        urgePanel.clearAnimation();
        unlockPanel.clearAnimation();
    }

    /**
     * Marks the ad row's icon, title and subtitle together, so their state-based drawables and
     * colors switch as one.
     */
    public void setSelectedState(boolean selected) {
        if (selected) {
            adIcon.setSelected(true);
            adTitle.setSelected(true);
            adSubtitle.setSelected(true);
        } else {
            adIcon.setSelected(false);
            adTitle.setSelected(false);
            adSubtitle.setSelected(false);
        }
    }

    /**
     * updateSelectRow also changes the checkbox through setChecked, which calls this listener
     * whenever the checked state actually changes.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        selectCheckBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Called once the panel is fully hidden, after the exit animation ends or right away when
     * hidePanel is not animated.
     */
    public interface OnAnimationDoneListener {
        void onDone();
    }

    /**
     * Used only by bindUrgeMoreInfo. onUrgeMore gets the urge info's episode id, and onBuyClick is
     * called for taps on the root view.
     */
    public interface OnBuyListener {
        void onBuyClick();
        void onUrgeMore(int episodeId);
    }

    /**
     * Receives the action string of the unsupported-item coupon button.
     */
    public interface OnRiceSelectListener {
        void onRiceSelected(String action);
    }

    /**
     * onStateChanged is called only from updateAdRow, with true and an ad unlock type of 1, 2 or
     * 3. onPayAction receives every row click as a typed PayClickEvent.
     */
    public interface OnPayActionListener {
        void onStateChanged(boolean isTitle, int state);
        void onPayAction(PayClickEvent event);
    }
}
