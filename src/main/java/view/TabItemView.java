/*
 * A tab row with a title on the left, a current-tab marker right after the title and a status icon
 * pinned to the right edge. The children come from an inflated layout. onMeasure works out all
 * three rects on the first pass and caches them, and onLayout places the children at those rects.
 * The title takes its full text width, but is cut to the space left between the paddings and any
 * visible icons. setIsCurrent and setStatus change colours, images and icon visibility. The cached
 * rects are not redone for those changes until resetLayout clears the cached height.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.base.ui.R;

public class TabItemView
        extends BaseCompoundView
{

    private ImageView currentIcon;
    private Rect currentRect;
    private int currentIconHeight;
    private int currentIconMargin;
    private int currentIconWidth;
    private int paddingStart;
    private int paddingEnd;
    private ImageView statusIcon;
    private Rect statusRect;
    private int statusIconHeight;
    private int statusIconMargin;
    private int statusIconWidth;
    private Rect titleRect;
    private TextView titleView;
    private int titleHeight;
    private int titleWidth;

    public TabItemView(Context context)
    {
        this(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void initSpacing(Context context)
    {
        Resources resources = context.getResources();
        paddingStart = (int) resources.getDimension(R.dimen.j);
        paddingEnd = (int) resources.getDimension(R.dimen.f);
        currentIconMargin = (int) resources.getDimension(com.bravovio.comic.base.res.R.dimen.h);
        statusIconMargin = (int) resources.getDimension(R.dimen.f);
    }

    @Override
    public void initRects(Context context)
    {
        titleRect = new Rect();
        currentRect = new Rect();
        statusRect = new Rect();
    }

    @Override
    public void initSizes(Context context)
    {
        // This fixed title height also becomes the height of the whole view.
        titleHeight = (int) context.getResources().getDimension(R.dimen.I);
    }

    @Override
    public void initViews(Context context)
    {
        // Inflating with this view as root attaches the children, so the findViewById lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.f, this);
        titleView = findViewById(R.id.d0);
        currentIcon = findViewById(R.id.b0);
        statusIcon = findViewById(R.id.c0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The rects are in this view's coordinates; the l, t, r, b arguments are not used.
        layoutChild(titleView, titleRect);
        layoutChild(currentIcon, currentRect);
        layoutChild(statusIcon, statusRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Child rects are computed once and reused until the cached size is reset
        if (measuredWidth == 0 || measuredHeight == 0)
        {
            // The spec size is used whatever its mode. Under UNSPECIFIED it can be 0, which leaves
            // the cache empty, so every pass measures again.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            measureWrapped(currentIcon);
            currentIconWidth = currentIcon.getMeasuredWidth();
            currentIconHeight = currentIcon.getMeasuredHeight();
            measureWrapped(statusIcon);
            statusIconWidth = statusIcon.getMeasuredWidth();
            statusIconHeight = statusIcon.getMeasuredHeight();
            // An UNSPECIFIED spec lets the title report its full text width.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
            titleWidth = titleView.getMeasuredWidth();
            // Example: width 400, paddings 16 and 12, status icon 24 plus margin 12, marker 20
            // plus margin 8. That leaves 372 - 36 - 28 = 308, so a title measured at 350 is cut to
            // 308.
            int free = measuredWidth - paddingStart - paddingEnd;
            // An invisible or gone icon takes no space from the title.
            if (statusIcon.getVisibility() == View.VISIBLE)
            {
                free = free - statusIconWidth - statusIconMargin;
            }
            if (currentIcon.getVisibility() == View.VISIBLE)
            {
                free = free - currentIconWidth - currentIconMargin;
            }
            if (titleWidth > free)
            {
                titleWidth = free;
            }

            measuredHeight = titleHeight;
            titleRect.top = 0;
            titleRect.left = paddingStart;
            titleRect.right = (titleRect.left + titleWidth);
            titleRect.bottom = measuredHeight;
            // The status icon is centred vertically, e.g. height 48 and icon 24 gives a top of 12.
            statusRect.top = (measuredHeight - statusIconHeight) / 2;
            // The status icon's right edge sits at the end padding, whatever the title width.
            statusRect.right = (measuredWidth - paddingEnd);
            statusRect.left = (statusRect.right - statusIconWidth);
            statusRect.bottom = (statusRect.top + statusIconHeight);
            currentRect.top = (measuredHeight - currentIconHeight) / 2;
            // The marker follows the title's end, so it moves as the title grows or is cut.
            currentRect.left = (titleRect.right + currentIconMargin);
            currentRect.right = (currentRect.left + currentIconWidth);
            currentRect.bottom = (currentRect.top + currentIconHeight);
        }
        // Exact measuring runs on every pass, including cached ones, so the children keep the
        // sizes worked out above.
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(currentIcon, currentIconWidth, currentIconHeight);
        measureExactly(statusIcon, statusIconWidth, statusIconHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setIsCurrent(boolean isCurrent)
    {
        if (isCurrent)
        {
            titleView.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.i));
            currentIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.n));
            currentIcon.setVisibility(View.GONE);
        }
    }

    public void setStatus(int status)
    {
        // 0 hides the status icon, 1 and 2 show it with different images, and any other value
        // leaves it unchanged.
        switch (status)
        {
            default:
                break;

            case 0:
                statusIcon.setVisibility(View.GONE);
                break;

            case 1:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.I);
                break;

            case 2:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.J);
                break;
        }
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
