/*
 * A card view that stacks a comic cover, a title line and a status line, and places a row of
 * square tag icons along the top edge. It also has two image views that are shown or hidden by
 * URL. It inflates its children from a layout, then sizes and places them itself: onMeasure
 * computes every child rectangle from the available width, and onLayout only applies those
 * rectangles. The init overrides load spacing dimensions, allocate the rectangles and find the
 * child views that measuring and layout read. Status text is built from a numeric code, a flag and
 * an hour, with an argument order that depends on whether the language is English.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;

import java.util.ArrayList;

import app.font.LanguageUtils;
import image.loader.ImageTaskManager;
import view.BaseCompoundView;

public class ComicCardView extends BaseCompoundView {
   private Rect coverRect;
   private SimpleDraweeView coverView;
   private CardView coverContainer;
   private ImageView leftTopView;
   private ImageView markView;
   private Rect statusRect;
   private TextView statusView;
   private Rect titleRect;
   private TextView titleView;
   /**
    * tagRects and tagViews are paired by index: onLayout places tagViews.get(i) in
    * tagRects.get(i), so tagRects must hold at least as many entries as tagViews.
    */
   private ArrayList<Rect> tagRects;
   private ArrayList<ImageView> tagViews;
   /**
    * These sizes are filled in onMeasure and then reused on later passes.
    */
   private int coverHeight;
   private int coverWidth;
   private int contentWidth;
   private int statusWidth;
   private int titleHeight;
   private int statusHeight;
   private int verticalGap;
   private int horizontalPadding;
   private int titleStatusGap;
   private int tagMargin;
   private int statusLeftMargin;
   private int tagWidth;
   private int tagHeight;
   public ComicCardView(Context context) {
      super(context);
   }

   /**
    * Picks a label for codes 1 to 3, giving any other code the same label as 2. It then formats
    * that label with the hour into one of two templates, chosen by showStatus.
    */
   private String buildStatusText(int status, int showStatus, int hour) {
      String string;
      switch (status) {
         case 1:
            string = this.getResources().getString(R.string.E);
            break;
         case 2:
            string = this.getResources().getString(R.string.A);
            break;
         case 3:
            string = this.getResources().getString(R.string.z);
            break;
         default:
            string = this.getResources().getString(R.string.A);
      }

      // The order of the two format arguments depends on the language
      String time;
      // For status 3 and hour 5, English passes (label, "5") and other languages pass ("5",
      // label).
      if (LanguageUtils.helper.isEnglish()) {
         time = String.valueOf(hour);
      } else {
         time = string;
         string = String.valueOf(hour);
      }

      if (showStatus == 0) {
         // When showStatus is 0 and the language is English, the status label is dropped and the
         // template gets the hour and the R.string.B text instead.
         if (LanguageUtils.helper.isEnglish()) {
            time = this.getResources().getString(R.string.B);
            string = String.valueOf(hour);
         }

         return this.getContext().getResources().getString(R.string.C, string, time);
      } else {
         // Any non-zero showStatus uses template D with the arguments in the order set above.
         return this.getContext().getResources().getString(R.string.D, string, time);
      }
   }

   /**
    * A static copy of buildStatusText that takes the Context as a parameter, so it works without a
    * card instance. Both must be edited together to keep producing the same text.
    */
   public static String buildStatusTextWithContext(
      Context context, int status, int showStatus, int hour
   ) {
      String string;
      switch (status) {
         case 1:
            string = context.getResources().getString(R.string.E);
            break;
         case 2:
            string = context.getResources().getString(R.string.A);
            break;
         case 3:
            string = context.getResources().getString(R.string.z);
            break;
         default:
            string = context.getResources().getString(R.string.A);
      }

      // The order of the two format arguments depends on the language
      String time;
      if (LanguageUtils.helper.isEnglish()) {
         time = String.valueOf(hour);
      } else {
         time = string;
         string = String.valueOf(hour);
      }

      if (showStatus == 0) {
         if (LanguageUtils.helper.isEnglish()) {
            time = context.getResources().getString(R.string.B);
            string = String.valueOf(hour);
         }

         return context.getResources().getString(R.string.C, string, time);
      } else {
         return context.getResources().getString(R.string.D, string, time);
      }
   }

   @Override
   public void initSpacing(Context context) {
      // horizontalPadding, titleStatusGap and statusLeftMargin all read dimen d, so the status
      // line starts at the same x as the title.
      this.verticalGap = (int)this.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.h);
      this.horizontalPadding = (int)this.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.d);
      this.titleStatusGap = (int)this.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.d);
      this.statusLeftMargin = (int)this.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.d);
      this.tagMargin = (int)this.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.f);
      // Width and height read the same dimen, so tags are square.
      this.tagWidth = (int)this.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.B);
      this.tagHeight = (int)this.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.B);
   }

   @Override
   public void initRects(Context context) {
      this.coverRect = new Rect();
      this.titleRect = new Rect();
      this.statusRect = new Rect();
      // Starts empty, so the tag loops in onMeasure and onLayout do nothing until entries are
      // added here and to tagViews.
      this.tagRects = new ArrayList<>();
   }

   @Override
   public void initSizes(Context context) {
   }

   @Override
   public void initViews(Context context) {
      // Inflates with this card as the parent, so the findViewById calls below resolve the
      // layout's views inside this card.
      LayoutInflater.from(context).inflate(R.layout.comic_card, this);
      this.coverContainer = this.findViewById(R.id.c);
      this.coverView = this.findViewById(R.id.S);
      this.titleView = this.findViewById(R.id.a0);
      this.statusView = this.findViewById(R.id.Z);
      this.markView = this.findViewById(R.id.W);
      this.leftTopView = this.findViewById(R.id.T);
      this.tagViews = new ArrayList<>();
      this.setForeground(this.createBackground(context));
   }

   public ImageView getCoverView() {
      return this.coverView;
   }

   public TextView getStatusView() {
      return this.statusView;
   }

   public TextView getTitleView() {
      return this.titleView;
   }

   /**
    * Builds the text from a code through buildStatusText, while setStatus takes text that is
    * already formatted.
    */
   public void setStatusByCode(int status, int showStatus, int hour) {
      this.statusView.setText(this.buildStatusText(status, showStatus, hour));
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // Uses the rectangles computed in onMeasure, and ignores the l, t, r and b arguments.
      this.layoutChild(this.coverContainer, this.coverRect);
      this.layoutChild(this.titleView, this.titleRect);
      this.layoutChild(this.statusView, this.statusRect);
      if (this.tagViews != null) {
         int n = this.tagViews.size();

         for (int i = 0; i < n; i++) {
            View tag = this.tagViews.get(i);
            Rect rect = this.tagRects.get(i);
            this.layoutChild(tag, rect);
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // All sizing runs only while measuredWidth or measuredHeight is 0. After that, later passes
      // reuse the stored sizes and rectangles and ignore new specs or changed text.
      if (this.measuredWidth == 0 || this.measuredHeight == 0) {
         this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
         // Width 540 with padding 12 gives a content width of 516, shared by the title and the
         // status.
         this.contentWidth = this.measuredWidth - this.horizontalPadding * 2;
         this.statusWidth = this.contentWidth;
         this.coverWidth = this.measuredWidth;
         // The cover fills the full width, and its height is the width divided by 0.7714286 with
         // the fraction truncated, so a width of 540 gives a height of about 700.
         this.coverHeight = (int)((float)this.measuredWidth / 0.7714286F);
         // The title and status are measured at an exact width with an unspecified height, so
         // their height follows how the text wraps.
         this.titleView
            .measure(
               MeasureSpec.makeMeasureSpec(this.contentWidth, MeasureSpec.EXACTLY),
               MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
         this.titleHeight = this.titleView.getMeasuredHeight();
         this.statusView
            .measure(
               MeasureSpec.makeMeasureSpec(this.statusWidth, MeasureSpec.EXACTLY),
               MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
         this.statusHeight = this.statusView.getMeasuredHeight();
         // This height includes titleStatusGap, which is also used to place the status
         // line.
         this.measuredHeight = this.coverHeight + this.titleHeight + this.statusHeight + this.verticalGap
            + this.titleStatusGap;
         // Children are measured exactly at the computed sizes, so their measured sizes match the
         // rectangles used in onLayout.
         this.measureExactly(this.coverContainer, this.coverWidth, this.coverHeight);
         this.measureExactly(this.titleView, this.contentWidth, this.titleHeight);
         this.measureExactly(this.statusView, this.statusWidth, this.statusHeight);
         if (this.tagRects != null) {
            int n = this.tagRects.size();
            // The first tag ends tagMargin in from the right edge. Tags add nothing to
            // measuredHeight, so they sit over the cover.
            int tagRight = this.measuredWidth - this.tagMargin;

            // Tags are placed along the top edge, from right to left
            for (int i = 0; i < n; i++) {
               Rect rect = this.tagRects.get(i);
               rect.top = this.tagMargin;
               rect.right = tagRight;
               rect.bottom = rect.top + this.tagHeight;
               rect.left = rect.right - this.tagWidth;
               // The next right edge is this tag's left minus rect.top, which equals tagMargin, so
               // adjacent tags are tagMargin apart. With width 540, tagMargin 8 and tagWidth 32,
               // the first tag spans x 500 to 532 and the second spans 460 to 492.
               tagRight = rect.left - rect.top;
            }
         }

         if (this.tagViews != null) {
            for (ImageView tag : this.tagViews) {
               this.measureExactly(tag, this.tagWidth, this.tagHeight);
            }
         }

         this.coverRect.top = 0;
         this.coverRect.left = 0;
         this.coverRect.right = this.coverWidth;
         this.coverRect.bottom = this.coverHeight;
         // The title starts verticalGap below the cover and is inset by horizontalPadding.
         this.titleRect.top = this.coverRect.bottom + this.verticalGap;
         this.titleRect.left = this.horizontalPadding;
         this.titleRect.right = this.titleRect.left + this.contentWidth;
         this.titleRect.bottom = this.titleRect.top + this.titleHeight;
         // With cover 700, title 40, status 30, verticalGap 8 and titleStatusGap 6, the title
         // spans 708 to 748 and the status spans 754 to 784. That matches measuredHeight, so the
         // status ends flush with the card bottom.
         this.statusRect.top = this.titleRect.bottom + this.titleStatusGap;
         this.statusRect.left = this.statusLeftMargin;
         this.statusRect.right = this.statusRect.left + this.statusWidth;
         this.statusRect.bottom = this.statusRect.top + this.statusHeight;
      }

      // Reports the stored size on every pass, including passes that skip the computation.
      this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
   }

   public void setCover(String cover) {
      this.coverView.setImageURI(cover);
   }

   public void setLeftTopImg(String url) {
      // A null or empty URL hides the view. Otherwise the view is made visible before its image is
      // loaded into it.
      if (TextUtils.isEmpty(url)) {
         this.leftTopView.setVisibility(View.GONE);
      } else {
         this.leftTopView.setVisibility(View.VISIBLE);
         ImageTaskManager.loadBitmapInto(url, this.leftTopView, 0);
      }
   }

   public void setMark(String url) {
      if (TextUtils.isEmpty(url)) {
         this.markView.setVisibility(View.GONE);
      } else {
         this.markView.setVisibility(View.VISIBLE);
         ImageTaskManager.loadBitmapInto(url, this.markView, 0);
      }
   }

   /**
    * Sets the text as given, unlike setStatusByCode, which formats it from a code.
    */
   public void setStatus(String status) {
      this.statusView.setText(status);
   }

   public void setTitle(String title) {
      this.titleView.setText(title);
   }
}
