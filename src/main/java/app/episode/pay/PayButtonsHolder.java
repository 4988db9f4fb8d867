/*
 * Fills the two fixed buttons of an episode pay panel from a BuyEpisodeInfo, choosing the options
 * by its feeType. A counter hands out the first button and then the second, so the order in which
 * bind calls the add methods decides which options appear. Any option that finds both buttons
 * taken is not shown. Each click reports a tracking event, sends a PayClickEvent with a type code
 * to the pay listener, and then notifies ShareTrackerHub; link options instead pass their action
 * to the batch listener. Ids and content type come from setters and are read when a click happens.
 */
package app.episode.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysato.comic.video.R;

import app.analytics.ShareTrackerHub;

import app.comic.util2.SpmReporter;

import app.api3.TextSpans;

import app.navigate.ContentTypeNames;

import app.font.LanguageUtils;

import app.comic.util2.LevelLabels;

import purchase.BuyEpisodeInfoResult;

public class PayButtonsHolder {

    private Context context;
    private View rootView;
    private EpisodePayPanel.OnPayActionListener payListener;
    private EpisodePayPanel.OnRiceSelectListener batchListener;

    private int payType;
    private int cartoonId;
    private int episodeId;
    private int contentType;

    private Button firstButton, secondButton;
    /**
     * The constructor captures the original backgrounds once. bind restores them because VIP
     * options replace a button's background with vip_button_background, and without the restore a
     * later bind would keep that look on a non-VIP option.
     */
    private Drawable firstBackground, secondBackground;
    /**
     * Counts the slots filled during the current bind, from 0 to 2. nextButton uses it to pick the
     * next slot, and bind resets it to 0 each time.
     */
    private int buttonCount;

    public PayButtonsHolder(View rootView) {
        this.rootView = rootView;
        context = rootView.getContext();
        firstButton = rootView.findViewById(R.id.pay_button_first);
        secondButton = rootView.findViewById(R.id.pay_button_second);
        firstBackground = firstButton.getBackground();
        secondBackground = secondButton.getBackground();
    }

    /**
     * Called from click handlers, so it reads cartoonId, episodeId and contentType at click time
     * rather than at bind time; setters called after bind still reach the tracking data. The
     * content type is sent by its name from ContentTypeNames.
     */
    private Bundle buildTrackBundle() {
        Bundle args = new Bundle();
        args.putInt("cartoon_id", cartoonId);
        args.putInt("episode_id", episodeId);
        args.putString("content_type", ContentTypeNames.getContentTypeName(contentType));
        return args;
    }

    /**
     * Maps the fill count to a slot: 0 gives the first button, 1 the second, and 2 or more gives
     * null. Every add method checks for null and then skips the text, the listener and the count
     * increment.
     */
    private Button nextButton() {
        if (buttonCount == 0) {
            return firstButton;
        } else if(buttonCount == 1) {
            return secondButton;
        } else {
            return null;
        }
    }

    /**
     * Only unlock types 1 and 2 produce a button; any other value returns before the listener
     * hears anything.
     */
    private void addAdUnlockButton(int unlockType) {
        if (unlockType != 1 && unlockType != 2) {
            return;
        }
        // The listener hears of the ad state before a slot is looked up, so onStateChanged(true,
        // type) fires even when both buttons are taken. For example, in fee type 2 a non-null
        // newUnlock fills both slots first.
        if (payListener != null) {
            payListener.onStateChanged(true, unlockType);
        }
        Button btn = nextButton();
        if (btn != null) {
            btn.setText(R.string.unlock_by_ad);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.unlock_by_ad.0", buildTrackBundle());
                    PayClickEvent e = new PayClickEvent();
                    // Type codes sent by the add methods are 1 for buy or unlock by rice, 2 for
                    // VIP next to a rice unlock, 3 for ad, 5 for batch, 6 for buy all, 7 for VIP
                    // exclusive, 8 for VIP first see, and 9 and 10 for the pair in
                    // addVipBuyByRiceButton.
                    e.type = 3;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    // Each option follows its pay event with a different ShareTrackerHub call,
                    // each given the ids and the content type name.
                    ShareTrackerHub.notifyDismiss(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    private void addBuyAllButton(int fullPrice) {
        // A zero or negative price means no buy-all offer. Fee type 4 passes 0 when newTotalBuy is
        // null, and that case ends here.
        if (fullPrice <= 0) return;

        Button btn = nextButton();
        if (btn != null) {
            // The style argument is 0 in the default language and 2 otherwise, and the price goes
            // in as a decimal string.
            btn.setText(TextSpans.buildHighlightedText(context,
                    LanguageUtils.helper.isDefaultLanguage() ? 0 : 2,
                    String.valueOf(fullPrice),
                    com.bravovio.comic.base.res.R.string.buy_all_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_all.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 6;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyShelf(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }
    /**
     * Uses at most the first two pack items, one slot each, in array order. A null or empty array
     * adds nothing, and entries past index 1 are ignored.
     */
    private void addBatchBuyButtons(final BuyEpisodeInfoResult.PackBuyItem[] items) {
        if (items == null || items.length <= 0) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setText(TextSpans.buildHighlightedTitle(context,
                    LanguageUtils.helper.isDefaultLanguage() ? 0 : 2,
                    String.valueOf(items[0].fee),
                    com.bravovio.comic.base.res.R.string.batch_buy_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking bundle adds amount, the number of episode ids in the pack; a
                    // pack of 10 ids reports amount 10.
                    Bundle args = buildTrackBundle();
                    args.putInt("amount", items[0].episodeIds.length);
                    SpmReporter.reportClick("episode_pay.batch_buy.0", args);

                    PayClickEvent e = new PayClickEvent();
                    e.type = 5;
                    // The chosen pack's episode id array goes to the listener as secondArg,
                    // together with type 5.
                    e.secondArg = items[0].episodeIds;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyDownload(context, cartoonId, episodeId, items[0].episodeIds.length, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }

        // A second pack is tried only when the array has two or more entries. If the first pack
        // took the last free slot, nextButton returns null below and the second pack is not shown.
        if (items.length <= 1) return;
        btn = nextButton();
        if (btn != null) {
            // Built like the first pack, except that the style argument in the default language is
            // 6 instead of 0.
            btn.setText(TextSpans.buildHighlightedTitle(context,
                    LanguageUtils.helper.isDefaultLanguage() ? 6 : 2,
                    String.valueOf(items[1].fee),
                    com.bravovio.comic.base.res.R.string.batch_buy_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = buildTrackBundle();
                    args.putInt("amount", items[1].episodeIds.length);
                    SpmReporter.reportClick("episode_pay.batch_buy.0", args);

                    PayClickEvent e = new PayClickEvent();
                    e.type = 5;
                    e.secondArg = items[1].episodeIds;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyDownload(context, cartoonId, episodeId, items[1].episodeIds.length, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    /**
     * A null item means no subscription offer. A click sends type 1 with the item's vipType.
     */
    private void addBuyByRiceButton(final BuyEpisodeInfoResult.NewSubscriptionItem info) {
        if (info == null) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setText(TextSpans.buildCountText(context, info.fee, com.bravovio.comic.base.res.R.string.rice_price_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_by_rice.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 1;
                    e.vipType = info.vipType;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyComment(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    /**
     * One item fills up to two slots: a rice unlock button that sends type 1 and a VIP purchase
     * button that sends type 2, both carrying info.vipType. Starting from an empty panel these
     * take both buttons, so options added later in the same bind get no slot.
     */
    private void addUnlockByRiceButton(final BuyEpisodeInfoResult.NewUnlockItem info) {
        if (info == null) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setText(TextSpans.buildCountText(context, info.fee, com.bravovio.comic.base.res.R.string.rice_price_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.unlock_by_rice.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 1;
                    e.vipType = info.vipType;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyHide(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }

        // The VIP button swaps in the VIP background, and bind puts the original back before the
        // next fill.
        btn = nextButton();
        if (btn != null) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.vip_button_background));
            btn.setText(context.getResources().getString(com.sysato.comic.base.payment.R.string.buy_vip_format, LevelLabels.getLabel(context, info.vipType)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 2;
                    e.vipType = info.vipType;
                    // label carries the main spm string built from the same key that was just
                    // reported.
                    e.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    /**
     * Both slots pass the same info.action to the batch listener; the first shows info.message and
     * the second info.btnWords. These clicks send no tracking report and no pay event.
     */
    private void addLinkButtons(final BuyEpisodeInfoResult.NewUnsupportedItem info) {
        if (info == null) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setText(info.message);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (batchListener != null) {
                        batchListener.onRiceSelected(info.action);
                    }
                }
            });
            buttonCount++;
        }

        btn = nextButton();
        if (btn != null) {
            btn.setText(info.btnWords);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (batchListener != null) {
                        batchListener.onRiceSelected(info.action);
                    }
                }
            });
            buttonCount++;
        }
    }

    /**
     * Adds a single VIP button with the exclusive format string and the level label for
     * info.vipType; a click sends type 7.
     */
    private void addVipButton(final BuyEpisodeInfoResult.NewVipExclusiveItem info) {
        if (info == null) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.vip_button_background));
            btn.setText(context.getResources().getString(com.sysato.comic.base.payment.R.string.buy_vip_exclusive_format, LevelLabels.getLabel(context, info.vipType)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 7;
                    e.vipType = info.vipType;
                    e.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    /**
     * Built like addVipButton but with the first-see format string, and a click sends type 8.
     */
    private void addVipRenewButton(final BuyEpisodeInfoResult.NewVipFirstSeeItem info) {
        if (info == null) return;

        Button btn = nextButton();
        if (btn != null) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.vip_button_background));
            btn.setText(context.getResources().getString(com.sysato.comic.base.payment.R.string.buy_vip_first_see_format, LevelLabels.getLabel(context, info.vipType)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildTrackBundle());

                    PayClickEvent e = new PayClickEvent();
                    e.type = 8;
                    e.vipType = info.vipType;
                    e.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }

                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    /**
     * Pairs a rice purchase, type 9, with a VIP purchase, type 10. The layout matches
     * addUnlockByRiceButton, but the rice click reports the buy_by_rice key and calls
     * notifyComment.
     */
    private void addVipBuyByRiceButton(final BuyEpisodeInfoResult.NewVipFreeSeeItem info) {
        if (info == null) return;
        Button btn = nextButton();
        if (btn != null) {
            btn.setText(TextSpans.buildCountText(context, info.fee, com.bravovio.comic.base.res.R.string.rice_price_format));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_by_rice.0", buildTrackBundle());
                    PayClickEvent e = new PayClickEvent();
                    e.type = 9;
                    e.vipType = info.vipType;
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }
                    ShareTrackerHub.notifyComment(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
        btn = nextButton();
        if(btn != null) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.vip_button_background));
            btn.setText(context.getResources().getString(com.sysato.comic.base.payment.R.string.buy_vip_format, LevelLabels.getLabel(context, info.vipType)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmReporter.reportClick("episode_pay.buy_vip.0", buildTrackBundle());
                    PayClickEvent e = new PayClickEvent();
                    e.type = 10;
                    e.vipType = info.vipType;
                    e.label = SpmReporter.buildMainSpm("episode_pay.buy_vip.0");
                    if (payListener != null) {
                        payListener.onPayAction(e);
                    }
                    ShareTrackerHub.notifyFollow(context, cartoonId, episodeId, ContentTypeNames.getContentTypeName(contentType));
                }
            });
            buttonCount++;
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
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

    public void setBatchListener(EpisodePayPanel.OnRiceSelectListener batchListener) {
        this.batchListener = batchListener;
    }

    /**
     * A value of 1 sets both buttons to 200 by 40 dp, and 0 sets them to 250 by 50 dp, converted
     * to pixels by SizeUtils; any other value leaves the sizes as they are.
     */
    public void setButtonSize(int hideSingleButton) {
        if (hideSingleButton == 1) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) firstButton.getLayoutParams();
            lp.width = com.blankj.utilcode.util.SizeUtils.dp2px(200.0F);
            lp.height = com.blankj.utilcode.util.SizeUtils.dp2px(40.0F);
            lp = (ConstraintLayout.LayoutParams) secondButton.getLayoutParams();
            lp.width = com.blankj.utilcode.util.SizeUtils.dp2px(200.0F);
            lp.height = com.blankj.utilcode.util.SizeUtils.dp2px(40.0F);
            secondButton.setLayoutParams(lp);
        } else if (hideSingleButton == 0) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) firstButton.getLayoutParams();
            lp.width = com.blankj.utilcode.util.SizeUtils.dp2px(250.0F);
            lp.height = com.blankj.utilcode.util.SizeUtils.dp2px(50.0F);
            lp = (ConstraintLayout.LayoutParams) secondButton.getLayoutParams();
            lp.width = com.blankj.utilcode.util.SizeUtils.dp2px(250.0F);
            lp.height = com.blankj.utilcode.util.SizeUtils.dp2px(50.0F);
            secondButton.setLayoutParams(lp);
        }
    }

    /**
     * Run this for each new product info. A null info returns at once and keeps the buttons,
     * listeners and visibility from the previous bind.
     */
    public void bind(BuyEpisodeInfoResult.BuyEpisodeInfo productInfo, EpisodePayPanel.OnPayActionListener payListener) {
        if (productInfo == null) return;
        // Swallow clicks on the panel background
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // reset buttons
        buttonCount = 0;
        // Visibility is restored too, because the end of an earlier bind may have hidden one or
        // both buttons.
        firstButton.setBackground(firstBackground);
        secondButton.setBackground(secondBackground);
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);

        // Click handlers read this field when clicked. It may be null, and each use checks for
        // that.
        this.payListener = payListener;
        rootView.setVisibility(View.VISIBLE);

        // The fee type decides which options are offered and in what order, and the first option
        // added takes the first slot. For example, fee type 1 with a subscription and ad type 1
        // shows rice then ad, and buy all and packs find no slot.
        payType = productInfo.feeType;

        switch (payType) {
            case 1:
                addBuyByRiceButton(productInfo.newSubscription);
                addAdUnlockButton(productInfo.adUnlockType);
                addBuyAllButton(productInfo.fullPrice);
                addBatchBuyButtons(productInfo.packBuyItems);
                break;
            case 2:
                addUnlockByRiceButton(productInfo.newUnlock);
                addAdUnlockButton(productInfo.adUnlockType);
                break;
            case 3:
                addVipButton(productInfo.newVipExclusive);
                break;
            case 4:
                // Fee type 4 takes its price from newTotalBuy, not from fullPrice.
                addBuyAllButton(productInfo.newTotalBuy != null ? productInfo.newTotalBuy.fee : 0);
                break;
            case 5:
                addVipRenewButton(productInfo.newVipFirstSee);
                break;
            case 6:
                addLinkButtons(productInfo.newUnsupported);
                break;
            case 7:
                addVipBuyByRiceButton(productInfo.newVipFree);
                addAdUnlockButton(productInfo.adUnlockType);
                addBuyAllButton(productInfo.fullPrice);
                addBatchBuyButtons(productInfo.packBuyItems);
                break;
            // An unknown fee type adds nothing, so the code below hides both buttons while the
            // panel itself stays visible.
            default:
                break;
        }

        // hide the buttons left unused
        if (nextButton() != null) {
            // The slot that would be filled next is hidden, which is the second slot after
            // one option. With no option the second slot is hidden too. When two options were
            // added, nextButton() returns null and nothing is hidden.
            nextButton().setVisibility(View.GONE);
        }
        // With a count of zero, nextButton above returned the first button and hid it, so this
        // hides the second and leaves the panel with no buttons.
        if (buttonCount == 0) {
            secondButton.setVisibility(View.GONE);
        }
    }
}
