/*
 * Lays out a header bar with a back button, a pair of buy and recharge tab labels over a shared
 * background, and a line along the bottom edge. Sizes come from the screen width, dimension
 * resources and the children's natural sizes; the parent's measure specs are ignored. onMeasure
 * does all sizing and fills a set of Rects once, in a fixed order where each step reads values set
 * by earlier ones. onLayout then only copies those Rects onto the children. Callers pick the
 * highlighted tab with the select methods and receive clicks through the two listener setters.
 */
package com.sysato.comic.layouts.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemView;

public class RecordHeadView extends BaseItemView {

    //头部底部横线位置
    private Rect headLineRect;

    //头部显示为购买或者充值事件背景
    private Rect typeBgRect;

    //购买事件标签位置
    private Rect buyRect;

    //充值事件标签位置
    private Rect rechargeRect;

    //返回按钮位置
    private Rect backRect;

    //头部横线高度
    private int headLineHeight;

    //头部横线宽度
    private int headLineWidth;

    //购买事件事件标签背景宽度
    private int typeBgWidth;

    //购买事件标签背景高度
    private int typeBgHeight;

    //购买事件文本标签
    private TextView buyTypeView;

    //购买事件文本内容宽度
    private int buyWidth;

    //购买事件文本内容高度
    private int buyHeight;

    //充值事件文本标签
    private TextView rechargeTypeView;

    //充值事件标签宽度
    private int rechargeWidth;

    //充值事件标签高度
    private int rechargeHeight;

    //头部横线
    private ImageView headLineView;

    //购买事件标签背景
    private ImageView typeBgView;

    //Activity返回按钮
    private ImageView backView;

    /**
     * Natural size of the back button, measured unconstrained.
     */
    private int backWidth;

    private int backHeight;

    private int backPaddingLeft;

    /**
     * Gap above the tabs; it is counted twice in the bar height, once above the tabs and once
     * below them.
     */
    private int paddingTop;

    public RecordHeadView(Context context){
        this(context,null);
    }
    public RecordHeadView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.activity_record_head_view, this);
        headLineView = (ImageView) findViewById(R.id.head_line_view);
        typeBgView = (ImageView) findViewById(R.id.record_type_bg_view);
        buyTypeView = (TextView) findViewById(R.id.buy_record_type_view);
        rechargeTypeView = (TextView) findViewById(R.id.recharge_record_type_view);
        backView = (ImageView) findViewById(R.id.back_view);

        //用0和1区分购买和充值标签
        buyTypeView.setId(0);
        rechargeTypeView.setId(1);
    }

    @Override
    public void initScreenSize(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The bar width is the full display width in pixels, whatever width the parent offers.
        viewWidth = metrics.widthPixels;
    }

    @Override
    public void loadDimens(Context context){
        Resources resources = context.getResources();
        // getDimension returns pixels as a float; the casts truncate them.
        backPaddingLeft = (int) resources.getDimension(R.dimen.back_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.record_head_padding_top);
    }

    /**
     * After either select method, exactly one tab is selected.
     */
    public final void selectBuyTab(){
        buyTypeView.setSelected(true);
        rechargeTypeView.setSelected(false);
    }

    public final void selectRechargeTab(){
        buyTypeView.setSelected(false);
        rechargeTypeView.setSelected(true);
    }

    public final void setBackClickListener(OnClickListener listener){
        backView.setOnClickListener(listener);
    }

    /**
     * One listener serves both tabs and can branch on the ids 0 and 1 set in initViews.
     */
    public final void setSwitchTypeClickListener(OnClickListener listener){
        buyTypeView.setOnClickListener(listener);
        rechargeTypeView.setOnClickListener(listener);
    }

    @Override
    public void initRects(Context context){
        backRect = new Rect();
        headLineRect = new Rect();
        typeBgRect = new Rect();
        buyRect = new Rect();
        rechargeRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        // Places children only at the Rects computed in onMeasure, ignoring the arguments, so a
        // measure pass must have filled them first.
        typeBgView.layout(typeBgRect.left, typeBgRect.top, typeBgRect.right, typeBgRect.bottom);
        backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        buyTypeView.layout(buyRect.left, buyRect.top, buyRect.right, buyRect.bottom);
        rechargeTypeView.layout(rechargeRect.left, rechargeRect.top, rechargeRect.right, rechargeRect.bottom);
        headLineView.layout(headLineRect.left, headLineRect.top, headLineRect.right, headLineRect.bottom);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec){
        // Sizing runs while either dimension is 0. Once viewHeight is set below, later passes
        // reuse the cached values and do not follow later size changes of the children.
        if(viewWidth == 0 || viewHeight == 0){
            measureBackView();
            backView.measure(MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    backHeight, MeasureSpec.EXACTLY));
            measureBuyView();
            buyTypeView.measure(MeasureSpec.makeMeasureSpec(buyWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    buyHeight, MeasureSpec.EXACTLY));
            // The recharge tab copies the buy tab's measured size, so both tabs are equal.
            syncRechargeSize();
            rechargeTypeView.measure(MeasureSpec.makeMeasureSpec(rechargeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rechargeHeight, MeasureSpec.EXACTLY));
            // Needs both tab sizes: 0.9 of their summed width, so two 100-pixel tabs give 180.
            computeTypeBgSize();
            typeBgView.measure(MeasureSpec.makeMeasureSpec(typeBgWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    typeBgHeight, MeasureSpec.EXACTLY));
            computeHeadLineSize();
            headLineView.measure(MeasureSpec.makeMeasureSpec(headLineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    headLineHeight, MeasureSpec.EXACTLY));
            // Tabs plus padding above and below, plus the line. Tabs 40 high, paddingTop 10 and a
            // 2-pixel line give 62. The Rect steps below read this height.
            viewHeight = (paddingTop << 1) + typeBgHeight + headLineHeight;
            layoutBackRect();
            layoutBuyRect();
            layoutRechargeRect();
            layoutTypeBgRect();
            layoutHeadLineRect();
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private final void measureBackView(){
        backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        backWidth = backView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
    }

    private final void measureBuyView(){
        buyTypeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        buyWidth = buyTypeView.getMeasuredWidth();
        buyHeight = buyTypeView.getMeasuredHeight();
    }

    private final void syncRechargeSize(){
        rechargeWidth = buyWidth;
        rechargeHeight = buyHeight;
    }

    private final void computeTypeBgSize(){
        typeBgWidth = (int) ((buyWidth + rechargeWidth) * 0.9f);
        typeBgHeight = buyHeight;
    }

    private final void computeHeadLineSize(){
        headLineWidth = viewWidth;
        // Uses the drawable's intrinsic height, so the line view needs a drawable. The width reads
        // viewWidth, so initScreenSize must have run.
        headLineHeight = headLineView.getDrawable().getIntrinsicHeight();
    }

    private final void layoutBackRect(){
        backRect.left = backPaddingLeft;
        backRect.right = backRect.left + backWidth;
        // Centred in the area above the line: with viewHeight 62, a 30-pixel button and a 2-pixel
        // line, top is (62 - 30 - 2) >> 1 = 15.
        backRect.top = (viewHeight - backHeight - headLineHeight) >> 1;
        backRect.bottom = backRect.top + backHeight;
    }

    private final void layoutBuyRect(){
        // The buy tab ends at the horizontal centre and the recharge tab starts there. With
        // viewWidth 720 and 100-pixel tabs, buy spans 260 to 360 and recharge spans 360 to 460.
        buyRect.right = viewWidth >> 1;
        buyRect.left = buyRect.right - buyWidth;
        buyRect.top = paddingTop;
        buyRect.bottom = buyRect.top + buyHeight;
    }

    private final void layoutRechargeRect(){
        rechargeRect.left = buyRect.right;
        rechargeRect.right = rechargeRect.left + rechargeWidth;
        rechargeRect.top = buyRect.top;
        rechargeRect.bottom = buyRect.bottom;
    }

    private final void layoutTypeBgRect(){
        // Spans from the buy tab's left edge to the recharge tab's right edge and shares their top
        // and bottom, so both tab Rects must be set first.
        typeBgRect.left = buyRect.left;
        typeBgRect.right = rechargeRect.right;
        typeBgRect.top = buyRect.top;
        typeBgRect.bottom = buyRect.bottom;
    }

    private final void layoutHeadLineRect(){
        headLineRect.left = 0;
        headLineRect.right = headLineRect.left + headLineWidth;
        // The line sits flush with the bottom of the bar.
        headLineRect.bottom = viewHeight;
        headLineRect.top = headLineRect.bottom - headLineHeight;
    }
}
