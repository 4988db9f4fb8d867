/*
 * Compound view that lets the user pick a birthday on three wheels, year, month and day, with a
 * title and sure and cancel buttons. initViews fills the year wheel with the current year and the
 * 99 before it, the month wheel with 1 to 12 and the day wheel for the first year and month, then
 * selects index 0 on each. Once bindWheelListeners attaches the year and month listeners, changes
 * rebuild the day list through refreshDays while keeping the day index in range. onMeasure
 * computes every child Rect once, onLayout places children in them, and getChoiceResult joins the
 * three selected strings.
 */
package com.sysato.comic.dialog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget.adapter.TextItemAdapter;
import com.sysato.comic.mine.R;
import com.sysato.comic.view.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import view.BaseCompoundView;

public class PersonBirthdayChoiceView extends BaseCompoundView {
    private int backgroundHeight;
    private Rect backgroundRect;
    private int backgroundWidth;
    private ImageView backgroundView;
    private Rect cancelRect;
    private int cancelWidth;
    private TextView cancelView;
    private int cancelHeight;
    /**
     * Strings "1" up to the length of the selected month; buildDayList clears and refills this one
     * instance rather than making a new list.
     */
    private List dayList;
    private Rect dayRect;
    private WheelView dayWheel;
    /**
     * Lower bound for both button widths, read from a dimension resource.
     */
    private int minButtonWidth;
    /**
     * Strings "1" to "12" in order, so a month's index is month - 1.
     */
    private List monthList;
    private Rect monthRect;
    private WheelView monthWheel;
    private Rect sureRect;
    private int sureWidth;
    private TextView sureView;
    private int sureHeight;
    /**
     * Pixel gap used around the edges and between the title, wheels and buttons.
     */
    private int spacing;
    private Rect titleRect;
    private int titleWidth;
    private TextView titleView;
    private int titleHeight;
    private int wheelWidth;
    private int wheelHeight;
    /**
     * The current year first, then one year back per index, 100 entries; setInitialSelection
     * relies on index 0 being the current year.
     */
    private List yearList;
    private Rect yearRect;
    private WheelView yearWheel;

    public PersonBirthdayChoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each call makes a fresh style object, so the three wheels do not share one instance.
     */
    private WheelView.WheelViewStyle getWheelViewStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textZoom = 1.4f;
        style.backgroundColor = android.R.color.transparent;
        return style;
    }

    private class MonthSelectedListener implements WheelView.OnWheelItemSelectedListener {
        public MonthSelectedListener() {
        }

        @Override
        public void onItemSelected(int position, Object data) {
            // Uses the new month index position with the year wheel's current position, because the
            // listener only reports the wheel that moved.
            PersonBirthdayChoiceView.this.refreshDays(Integer.parseInt((String) PersonBirthdayChoiceView.this.yearList.get(PersonBirthdayChoiceView.this.yearWheel.getCurrentPosition())), Integer.parseInt((String) PersonBirthdayChoiceView.this.monthList.get(position)));
        }
    }

    private class YearSelectedListener implements WheelView.OnWheelItemSelectedListener {
        public YearSelectedListener() {
        }

        @Override
        public void onItemSelected(int position, Object data) {
            if (PersonBirthdayChoiceView.this.monthWheel.getCurrentPosition() < 0) {
                return;
            }
            // Only February's length depends on the year.
            if (PersonBirthdayChoiceView.this.monthWheel.getCurrentPosition() == 1) {
                // Index 1 of monthList holds "2" because buildMonthList adds 1 to 12 in order; the
                // year is read from the position this listener reports.
                PersonBirthdayChoiceView.this.refreshDays(Integer.parseInt((String) PersonBirthdayChoiceView.this.yearList.get(position)), Integer.parseInt((String) PersonBirthdayChoiceView.this.monthList.get(PersonBirthdayChoiceView.this.monthWheel.getCurrentPosition())));
            }
        }
    }

    /**
     * Attached only by bindWheelListeners; before that call, turning the year or month wheel
     * leaves the day list as initViews built it.
     */
    WheelView.OnWheelItemSelectedListener yearSelectedListener = new YearSelectedListener();
    WheelView.OnWheelItemSelectedListener monthSelectedListener = new MonthSelectedListener();

    /**
     * Clamps an old day index into the current dayList, e.g. index 30 (day 31) after switching to
     * a 28-day February selects index 27, day 28; a negative index selects the first day.
     */
    private void selectDay(int position) {
        if (position < 0) {
            this.dayWheel.setSelection(0);
            return;
        }
        if (position >= this.dayList.size()) {
            this.dayWheel.setSelection(this.dayList.size() - 1);
        } else {
            this.dayWheel.setSelection(position);
        }
    }

    /**
     * The day index is read before resetData replaces the list, so selectDay can restore the
     * previously chosen day, clamped to the new length.
     */
    private void refreshDays(int year, int month) {
        int currentPosition = this.dayWheel.getCurrentPosition();
        this.dayWheel.resetData(buildDayList(year, month));
        selectDay(currentPosition);
    }

    /**
     * month is 1-based, and Calendar months are 0-based, hence the - 1. The day is set
     * explicitly to 1 so that the date's own day-of-month cannot roll the month over.
     * For example, February gives 29 in a leap year and 28 otherwise.
     */
    private int getDaysInMonth(int year, int month) {
        Calendar instance = Calendar.getInstance();
        instance.set(year, month - 1, 1);
        return instance.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Clears and refills the one dayList instance with strings from "1" to the month length, e.g.
     * February of a leap year gives "1" to "29"; callers pass year and month parsed from the other
     * wheels' strings.
     */
    private List buildDayList(int year, int month) {
        if (this.dayList == null) {
            this.dayList = new ArrayList();
        } else {
            this.dayList.clear();
        }
        int daysInMonth = getDaysInMonth(year, month);
        for (int i3 = 1; i3 <= daysInMonth; i3++) {
            this.dayList.add(String.valueOf(i3));
        }
        return this.dayList;
    }

    /**
     * Month strings carry no leading zero, so getChoiceResult shows March as "3".
     */
    private List buildMonthList() {
        if (this.monthList == null) {
            this.monthList = new ArrayList();
        } else {
            this.monthList.clear();
        }
        for (int i = 1; i <= 12; i++) {
            this.monthList.add(String.valueOf(i));
        }
        return this.monthList;
    }

    /**
     * Builds 100 descending years from the current calendar year: for current year Y, index 0 is Y
     * and index 99 is Y-99.
     */
    private List buildYearList() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (this.yearList == null) {
            this.yearList = new ArrayList();
        } else {
            this.yearList.clear();
        }
        for (int i2 = 0; i2 < 100; i2++) {
            this.yearList.add(String.valueOf(currentYear - i2));
        }
        return this.yearList;
    }

    /**
     * year gets turned into an index, Y - year. For example, Y-30 becomes index 30. Years
     * older than Y-99 clamp to 99. A year after Y gives a negative index, which clamps to 0. A
     * non-positive year is not converted, so -1 selects index 0, the current year.
     */
    private void setInitialSelection(int year, int month, int day) {
        if (year > 0) {
            year = Integer.parseInt((String) this.yearList.get(0)) - year;
        }
        if (year >= 100) {
            year = 99;
        } else if (year < 0) {
            year = 0;
        }
        this.yearWheel.setSelectionDelayed(year);
        // Month is clamped to 1..12 and shifted to a 0-based index, so the -1 from initViews
        // selects index 0, month 1.
        if (month > 12) {
            month = 12;
        } else if (month < 1) {
            month = 1;
        }
        this.monthWheel.setSelectionDelayed(month - 1);
        // Day has only a lower bound here; values below 1 become 1, giving index 0.
        if (day < 1) {
            day = 1;
        }
        this.dayWheel.setSelectionDelayed(day - 1);
    }

    /**
     * spacing is the gap onMeasure uses around and between children, and minButtonWidth the
     * smallest width either button gets.
     */
    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        this.spacing = (int) resources.getDimension(R.dimen.d);
        this.minButtonWidth = (int) resources.getDimension(R.dimen.a);
    }

    /**
     * onMeasure writes into these Rects in place, so they must exist before the first measure
     * pass.
     */
    @Override
    public void initRects(Context context) {
        this.backgroundRect = new Rect();
        this.titleRect = new Rect();
        this.yearRect = new Rect();
        this.monthRect = new Rect();
        this.dayRect = new Rect();
        this.sureRect = new Rect();
        this.cancelRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {
    }

    @Override
    public void initViews(Context context) {
        // Inflates into this view, so the findViewById calls below find the layout's children.
        LayoutInflater.from(context).inflate(R.layout.birthday_choice_view, this);
        this.backgroundView = findViewById(R.id.f);
        this.titleView = findViewById(R.id.G1);
        this.yearWheel = findViewById(R.id.T2);
        this.monthWheel = findViewById(R.id.g0);
        this.dayWheel = findViewById(R.id.n);
        this.sureView = findViewById(R.id.C1);
        this.cancelView = findViewById(R.id.k);
        // Five rows, matching the factor 5 that onMeasure uses for wheelHeight; unlike month and
        // day, the year wheel is not set to loop.
        this.yearWheel.setWheelSize(5);
        this.yearWheel.setSkin(WheelView.Skin.None);
        this.yearWheel.setStyle(getWheelViewStyle());
        this.yearWheel.setWheelAdapter(new TextItemAdapter(context));
        // Year and month data must be built first because the day list below is built from their
        // index-0 entries.
        this.yearWheel.setWheelData(buildYearList());
        this.monthWheel.setWheelSize(5);
        this.monthWheel.setLoop(true);
        this.monthWheel.setSkin(WheelView.Skin.None);
        this.monthWheel.setStyle(getWheelViewStyle());
        this.monthWheel.setWheelAdapter(new TextItemAdapter(context));
        this.monthWheel.setWheelData(buildMonthList());
        this.dayWheel.setWheelSize(5);
        this.dayWheel.setLoop(true);
        this.dayWheel.setSkin(WheelView.Skin.None);
        this.dayWheel.setStyle(getWheelViewStyle());
        this.dayWheel.setWheelAdapter(new TextItemAdapter(context));
        // Built for the current year and month "1", so the day wheel starts with 31 days.
        this.dayWheel.setWheelData(buildDayList(Integer.parseInt((String) this.yearList.get(0)), Integer.parseInt((String) this.monthList.get(0))));
        // Each -1 ends up as index 0: the current year, month 1 and day 1.
        setInitialSelection(-1, -1, -1);
    }

    /**
     * Concatenates the selected strings without zero padding, e.g. "1990-7-4"; each wheel needs a
     * position of 0 or more, since List.get throws on -1.
     */
    public String getChoiceResult() {
        return ((String) this.yearList.get(this.yearWheel.getCurrentPosition())) + "-" + ((String) this.monthList.get(this.monthWheel.getCurrentPosition())) + "-" + ((String) this.dayList.get(this.dayWheel.getCurrentPosition()));
    }

    /**
     * Places each child at the Rect computed in the first onMeasure pass; the bounds arguments are
     * not used.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChild(this.titleView, this.titleRect);
        layoutChild(this.yearWheel, this.yearRect);
        layoutChild(this.monthWheel, this.monthRect);
        layoutChild(this.dayWheel, this.dayRect);
        layoutChild(this.backgroundView, this.backgroundRect);
        layoutChild(this.sureView, this.sureRect);
        layoutChild(this.cancelView, this.cancelRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed only while measuredWidth or measuredHeight is still zero, so later
        // passes reuse the first result even if the width spec changes; the height spec is never
        // read.
        if (this.measuredWidth == 0 || this.measuredHeight == 0) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            this.measuredWidth = size;
            measureWrapped(this.titleView);
            this.titleWidth = this.titleView.getMeasuredWidth();
            this.titleHeight = this.titleView.getMeasuredHeight();
            measureWrapped(this.yearWheel);
            // Three equal columns share the width minus left and right spacing; e.g. width 1080
            // and spacing 40 give (1080 - 80) / 3 = 333, dropping the remainder pixel.
            this.wheelWidth = (size - (this.spacing * 2)) / 3;
            // Wheel height is five times the wrapped height of the year wheel, matching
            // setWheelSize(5).
            this.wheelHeight = this.yearWheel.getMeasuredHeight() * 5;
            measureWrapped(this.sureView);
            int measuredWidth = this.sureView.getMeasuredWidth();
            int minWidth = this.minButtonWidth;
            // Each button is at least minButtonWidth wide, however short its text.
            this.sureWidth = Math.max(measuredWidth, minWidth);
            this.sureHeight = this.sureView.getMeasuredHeight();
            measureWrapped(this.cancelView);
            this.cancelWidth = Math.max(this.cancelView.getMeasuredWidth(), minWidth);
            this.cancelHeight = this.cancelView.getMeasuredHeight();
            this.backgroundWidth = this.measuredWidth;
            // Five spacings in total: above the title, title to wheels, two between wheels and
            // buttons, and below the buttons. E.g. spacing 40, title 60, wheels 500, buttons 100
            // give 160 + 60 + 500 + 40 + 100 = 860.
            this.backgroundHeight = (this.spacing * 4) + this.titleHeight + this.wheelHeight + this.spacing + Math.max(this.sureHeight, this.cancelHeight);
            this.measuredHeight = this.backgroundHeight;
            this.backgroundRect.left = 0;
            this.backgroundRect.right = this.backgroundRect.left + this.backgroundWidth;
            this.backgroundRect.top = 0;
            this.backgroundRect.bottom = this.backgroundRect.top + this.backgroundHeight;
            Rect titleRect = this.titleRect;
            int margin = this.spacing;
            titleRect.left = margin;
            titleRect.right = margin + this.titleWidth;
            titleRect.top = margin;
            int titleBottom = margin + this.titleHeight;
            titleRect.bottom = titleBottom;
            Rect yearRect = this.yearRect;
            int backgroundLeft = this.backgroundRect.left;
            int wheelSpacing = this.spacing;
            // Wheels sit side by side from one spacing in, with no gap between columns; the day
            // column ends at spacing + 3 * wheelWidth, inside the right-hand spacing.
            int yearLeft = backgroundLeft + wheelSpacing;
            yearRect.left = yearLeft;
            int columnWidth = this.wheelWidth;
            yearRect.right = yearLeft + columnWidth;
            int wheelTop = titleBottom + wheelSpacing;
            yearRect.top = wheelTop;
            yearRect.bottom = wheelTop + this.wheelHeight;
            Rect monthRect = this.monthRect;
            int monthLeft = yearRect.right;
            monthRect.left = monthLeft;
            int dayLeft = monthLeft + columnWidth;
            monthRect.right = dayLeft;
            monthRect.top = wheelTop;
            monthRect.bottom = wheelTop + this.wheelHeight;
            Rect dayRect = this.dayRect;
            dayRect.left = dayLeft;
            dayRect.right = dayLeft + columnWidth;
            dayRect.top = wheelTop;
            dayRect.bottom = wheelTop + this.wheelHeight;
            Rect sureRect = this.sureRect;
            int backgroundRight = this.backgroundRect.right;
            int buttonSpacing = this.spacing;
            // Buttons anchor to the bottom-right corner one spacing in, sure rightmost and cancel
            // one spacing to its left; in the example above both end at 820.
            int sureRight = backgroundRight - buttonSpacing;
            sureRect.right = sureRight;
            sureRect.left = sureRight - this.sureWidth;
            int buttonBottom = this.backgroundRect.bottom - buttonSpacing;
            sureRect.bottom = buttonBottom;
            sureRect.top = buttonBottom - this.sureHeight;
            Rect cancelRect = this.cancelRect;
            cancelRect.right = sureRect.left - buttonSpacing;
            cancelRect.left = cancelRect.right - this.cancelWidth;
            cancelRect.bottom = buttonBottom;
            cancelRect.top = buttonBottom - this.cancelHeight;
        }
        // Runs on every pass so each child's measured size matches the Rect onLayout gives it.
        measureExactly(this.titleView, this.titleWidth, this.titleHeight);
        measureExactly(this.yearWheel, this.wheelWidth, this.wheelHeight);
        measureExactly(this.monthWheel, this.wheelWidth, this.wheelHeight);
        measureExactly(this.dayWheel, this.wheelWidth, this.wheelHeight);
        measureExactly(this.sureView, this.sureWidth, this.sureHeight);
        measureExactly(this.cancelView, this.cancelWidth, this.cancelHeight);
        measureExactly(this.backgroundView, this.backgroundWidth, this.backgroundHeight);
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    public void setCancelClickListener(View.OnClickListener onClickListener) {
        this.cancelView.setOnClickListener(onClickListener);
    }

    public void setSureClickListener(View.OnClickListener onClickListener) {
        this.sureView.setOnClickListener(onClickListener);
    }

    /**
     * Needs initViews to have run first, since it uses the wheels found there.
     */
    public void bindWheelListeners() {
        this.yearWheel.setOnWheelItemSelectedListener(this.yearSelectedListener);
        this.monthWheel.setOnWheelItemSelectedListener(this.monthSelectedListener);
    }
}
