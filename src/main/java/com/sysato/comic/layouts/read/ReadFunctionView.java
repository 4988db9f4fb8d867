/*
 * Lays out four DockBarItemView buttons side by side in equal quarters of the display width:
 * previous episode, next episode, like and orientation. Their height is taken from the first
 * button. Sizes and rects are computed once in onMeasure, while the measured height is still zero,
 * and onLayout reuses them. initViews, initSizes and initRects must therefore have run before the
 * first measure. Public methods let the caller attach click listeners and swap icons and text for
 * enabled state, like status and orientation.
 */
package com.sysato.comic.layouts.read;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.sysato.comic.R;
import com.sysato.comic.layouts.DockBarItemView;

import view.BaseCompoundView;

public class ReadFunctionView extends BaseCompoundView {

  /**
   * This index order is shared by iconIds, textIds, items and itemRects: 0 is previous, 1 is next,
   * 2 is like and 3 is orientation.
   */
  private static final int[] itemIds = {
      R.id.read_last_episode_view,
      R.id.read_next_episode_view,
      R.id.read_like_view,
      R.id.read_orientation_view
  };

  /**
   * Not final: setOrientation overwrites entry 3 here and in textIds. Because the arrays are
   * static, the change reaches every instance and any later initViews call.
   */
  private static int[] iconIds = {
      R.drawable.read_last_episode_selector,
      R.drawable.read_next_episode_selector,
      R.drawable.read_like_selector,
      R.drawable.read_portrait_selector
  };

  private static int[] textIds = {
      R.string.read_last_episode_text,
      R.string.read_next_episode_text,
      R.string.read_like_text,
      R.string.read_vertical_text
  };

  /**
   * Filled by initViews and null until then, so every setter in this class throws a
   * NullPointerException if it is called earlier.
   */
  public DockBarItemView[] items;

  private int itemWidth;
  private int itemHeight;
  private Rect[] itemRects;

  public ReadFunctionView(Context context) {
    this(context, null);
  }

  public ReadFunctionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.color.title_background_color);
  }

  private void measureItems() {
    // Each item gets a quarter of the display width, rounded down. For example, 1080 px gives 270,
    // so the rects run 0–270, 270–540, 540–810 and 810–1080.
    itemWidth = measuredWidth >> 2;

    // Items are measured unconstrained only to read their natural height; their width comes from
    // the rects instead.
    items[0].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    items[1].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    items[2].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    items[3].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    // All four items are laid out at the first item's height, whatever the others measured.
    itemHeight = items[0].getMeasuredHeight();
  }

  private void layoutItemRects() {
    for (int i = 0; i < 4; i++) {
      itemRects[i].left = itemWidth * i;
      itemRects[i].right = itemRects[i].left + itemWidth;
      itemRects[i].top = 0;
      itemRects[i].bottom = itemHeight;
    }
  }

  public void enableNextEpisode() {
    items[1].setEnabled(true);
    // Puts back the state selector that disableNextEpisode replaced with a fixed disabled image.
    items[1].setIcon(R.drawable.read_next_episode_selector);
  }

  @Override
  public void initSpacing(Context context) {
  }

  public void disableNextEpisode() {
    items[1].setEnabled(false);
    items[1].setIcon(R.drawable.read_next_episode_disable_press);
  }

  @Override
  public void initViews(Context context) {
    LayoutInflater.from(context).inflate(R.layout.activity_read_function_view, this);

    // The size of four must match itemIds. Each id must resolve to a DockBarItemView in the
    // inflated layout, or the cast or the calls after it fail.
    items = new DockBarItemView[4];
    for(int index = 0; index < 4; index++) {
      items[index] = (DockBarItemView) findViewById(itemIds[index]);
      items[index].setIcon(iconIds[index]);
      items[index].setText(textIds[index]);
    }
  }

  public void enablePreviousEpisode() {
    items[0].setEnabled(true);
    items[0].setIcon(R.drawable.read_last_episode_selector);
  }

  @Override
  public void initSizes(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    measuredWidth = displayMetrics.widthPixels;
  }

  public void disablePreviousEpisode() {
    items[0].setEnabled(false);
    items[0].setIcon(R.drawable.read_last_episode_disable_press);
  }

  @Override
  public void initRects(Context context) {
    itemRects = new Rect[4];
    for(int index = 0; index < 4; index++) {
      itemRects[index] = new Rect();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Places each item in the rect cached during the first measure and ignores the bounds passed
    // in.
    for(int index = 0; index < 4; index++) {
      items[index].layout(itemRects[index].left, itemRects[index].top, itemRects[index].right,
          itemRects[index].bottom);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width is already set from the display, so this block runs while the height is still zero.
    if (measuredWidth == 0 || measuredHeight == 0) {
      measureItems();

      // Once the height is cached here, later passes skip this block and keep the same size
      // whatever specs the parent passes.
      measuredHeight = itemHeight;

      layoutItemRects();
    }

    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  public void setLikeClickListener(OnClickListener listener) {
    items[2].setOnClickListener(listener);
  }

  public void setLikeStatus(boolean isLike) {
    if (isLike) {
      items[2].setIcon(R.drawable.read_like_press);
    } else {
      items[2].setIcon(R.drawable.read_like_unpress);
    }
  }

  public void setNextClickListener(OnClickListener listener) {
    items[1].setOnClickListener(listener);
  }

  /**
   * true shows the portrait icon with the vertical text, false the landscape icon with the
   * horizontal text.
   */
  public void setOrientation(boolean isPortrait) {
    if (isPortrait) {
      iconIds[3] = R.drawable.read_portrait_selector;
      textIds[3] = R.string.read_vertical_text;
      items[3].setIcon(iconIds[3]);
      items[3].setText(textIds[3]);
    } else {
      iconIds[3] = R.drawable.read_landscape_selector;
      textIds[3] = R.string.read_horizontal_text;
      items[3].setIcon(iconIds[3]);
      items[3].setText(textIds[3]);
    }
  }

  public void setOrientationClickListener(OnClickListener listener) {
    items[3].setOnClickListener(listener);
  }

  public void setPreviousClickListener(OnClickListener listener) {
    items[0].setOnClickListener(listener);
  }
}
