/*
 * Builds a header with a back button at the left and a full-width line along the bottom. Between
 * them, two text tabs for buy and recharge records meet at the horizontal centre of the screen
 * over a shared background image. onMeasure computes all child sizes and their Rects once, while
 * width or height is zero, and onLayout places each child in its cached Rect. The width comes from
 * the display in readScreenWidth and the paddings from loadDimens. Both, along with inflateViews
 * and initRects, must have run before the first measure.
 */
package com.sysato.comic.layouts.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseCustomView;

public class RecordTabSelectedView extends BaseCustomView {

  private int backWidth;
  private int backHeight;
  private int typeBgWidth;
  private int typeBgHeight;

  private int leftTextWidth;
  private int leftTextHeight;
  private int rightTextWidth;
  private int rightTextHeight;

  private int lineWidth;
  private int lineHeight;

  private int backPaddingLeft;
  private int headPaddingTop;

  private ImageView backView, typeBgView, lineView;
  private TextView buyTypeView, rechargeTypeView;
  private Rect lineRect;
  private Rect typeBgRect;
  private Rect leftTextRect;
  private Rect rightTextRect;
  private Rect backRect;

  public RecordTabSelectedView(Context context) {
    this(context, null);
  }

  public RecordTabSelectedView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void measureBack() {
    backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    backWidth = backView.getMeasuredWidth();
    backHeight = backView.getMeasuredHeight();
  }

  private void measureLeftText() {
    buyTypeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    leftTextWidth = buyTypeView.getMeasuredWidth();
    leftTextHeight = buyTypeView.getMeasuredHeight();
  }

  private void sizeRightText() {
    // The right tab copies the left tab's measured size instead of measuring its own text. This
    // keeps both halves equal, so the pair stays centred on the midpoint.
    rightTextWidth = leftTextWidth;
    rightTextHeight = leftTextHeight;
  }

  private void sizeTypeBg() {
    // Two 200 px tabs give (int) (400 * 0.9) = 360 px of background width.
    typeBgWidth = (int) ((leftTextWidth + rightTextWidth) * 0.9f);
    typeBgHeight = leftTextHeight;
  }

  private void measureLine() {
    // The line spans the display width read in readScreenWidth. Its height is the drawable's
    // intrinsic height, so lineView needs a drawable from the layout.
    lineWidth = width;
    lineHeight = lineView.getDrawable().getIntrinsicHeight();
  }

  private void layoutBackRect() {
    backRect.left = backPaddingLeft;
    backRect.right = backRect.left + backWidth;
    backRect.top = height - backHeight - lineHeight >> 1;
    backRect.bottom = backRect.top + backHeight;
  }

  private void layoutLeftTextRect() {
    // The left tab ends exactly at the screen centre. On a 1080 px display that is 540, so a 200
    // px tab runs from 340 to 540.
    leftTextRect.right = width >> 1;
    leftTextRect.left = leftTextRect.right - leftTextWidth;
    leftTextRect.top = headPaddingTop;
    leftTextRect.bottom = leftTextRect.top + leftTextHeight;
  }

  private void layoutRightTextRect() {
    rightTextRect.left = leftTextRect.right;
    rightTextRect.right = rightTextRect.left + rightTextWidth;
    rightTextRect.top = leftTextRect.top;
    rightTextRect.bottom = leftTextRect.bottom;
  }

  private void layoutTypeBgRect() {
    // Spans from the left tab's left edge to the right tab's right edge, at the tabs' own top and
    // bottom.
    typeBgRect.left = leftTextRect.left;
    typeBgRect.right = rightTextRect.right;
    typeBgRect.top = leftTextRect.top;
    typeBgRect.bottom = leftTextRect.bottom;
  }

  private void layoutLineRect() {
    lineRect.left = 0;
    lineRect.right = lineRect.left + lineWidth;
    // The line is anchored to the bottom edge and grows upward by its own height.
    lineRect.bottom = height;
    lineRect.top = lineRect.bottom - lineHeight;
  }

  public void selectBuyType() {
    // After this call or selectRechargeType, exactly one of the two tabs is selected.
    buyTypeView.setSelected(true);
    rechargeTypeView.setSelected(false);
  }

  @Override
  public void loadDimens(Context context) {
    Resources resources = context.getResources();
    // getDimension returns pixels as a float; the cast drops the fraction.
    backPaddingLeft = (int) resources.getDimension(R.dimen.back_padding_left);
    headPaddingTop = (int) resources.getDimension(R.dimen.record_head_padding_top);
  }

  public void selectRechargeType() {
    buyTypeView.setSelected(false);
    rechargeTypeView.setSelected(true);
  }

  @Override
  public void inflateViews(Context context) {
    LayoutInflater.from(context).inflate(R.layout.activity_record_head_view, this);
    lineView = (ImageView) findViewById(R.id.head_line_view);
    typeBgView = (ImageView) findViewById(R.id.record_type_bg_view);
    buyTypeView = (TextView) findViewById(R.id.buy_record_type_view);
    rechargeTypeView = (TextView) findViewById(R.id.recharge_record_type_view);
    backView = (ImageView) findViewById(R.id.back_view);

    // Replacing the layout ids with 0 and 1 lets the shared listener tell the tabs apart by
    // getId(). From then on, findViewById with the layout ids no longer finds these views, so they
    // are reached only through the fields.
    buyTypeView.setId(0);
    rechargeTypeView.setId(1);
  }

  @Override
  public void readScreenWidth(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    width = displayMetrics.widthPixels;
  }

  @Override
  public void initRects(Context context) {
    backRect = new Rect();
    lineRect = new Rect();
    typeBgRect = new Rect();
    leftTextRect = new Rect();
    rightTextRect = new Rect();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    typeBgView.layout(typeBgRect.left, typeBgRect.top, typeBgRect.right, typeBgRect.bottom);
    backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
    buyTypeView.layout(leftTextRect.left, leftTextRect.top, leftTextRect.right,
        leftTextRect.bottom);
    rechargeTypeView
        .layout(rightTextRect.left, rightTextRect.top, rightTextRect.right, rightTextRect.bottom);
    lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Sizes and rects are computed only while width or height is zero. Once height is set below,
    // later passes reuse them and ignore the parent's specs.
    if (width == 0 || height == 0) {
      measureBack();
      backView.measure(MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(backHeight, MeasureSpec.EXACTLY));
      measureLeftText();
      sizeRightText();
      sizeTypeBg();
      measureLine();

      height = (headPaddingTop << 1) + typeBgHeight + lineHeight;

      layoutBackRect();
      layoutLeftTextRect();
      layoutRightTextRect();
      layoutTypeBgRect();
      layoutLineRect();
    }

    // These four children are re-measured on every pass with the cached sizes, while backView is
    // measured only inside the block above.
    buyTypeView.measure(MeasureSpec.makeMeasureSpec(leftTextWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(leftTextHeight, MeasureSpec.EXACTLY));
    rechargeTypeView.measure(MeasureSpec.makeMeasureSpec(rightTextWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(rightTextHeight, MeasureSpec.EXACTLY));
    typeBgView.measure(MeasureSpec.makeMeasureSpec(typeBgWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(typeBgHeight, MeasureSpec.EXACTLY));
    lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));

    setMeasuredDimension(width, height);
  }

  public void setBackClickListener(OnClickListener listener) {
    backView.setOnClickListener(listener);
  }

  public void setLeftText(int resId) {
    buyTypeView.setText(resId);
  }

  public void setRightText(int resId) {
    rechargeTypeView.setText(resId);
  }

  /**
   * Both tabs get the same listener, so it must check the view's id, 0 or 1, to know which tab was
   * tapped.
   */
  public void setSwitchTypeClickListener(View.OnClickListener listener) {
    buyTypeView.setOnClickListener(listener);
    rechargeTypeView.setOnClickListener(listener);
  }
}
