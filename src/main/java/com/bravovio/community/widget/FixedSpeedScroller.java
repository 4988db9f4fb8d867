/*
 * Makes a ViewPager page at a fixed speed by swapping in a Scroller whose scrolls all take the
 * same duration. Create it, then call attachToPager on the pager to install it.
 */
package com.bravovio.community.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 用来控制ViewPager的滚动速度，使用固定的滚动时长
 */
public class FixedSpeedScroller extends Scroller{

    private int duration = 1200;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
            int duration) {
        // The duration chosen by the caller is ignored, so every scroll lasts the fixed 1200 ms.
        super.startScroll(startX, startY, dx, dy, this.duration); // 忽略传入的时长，使用固定持续时间
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 1.通过反射获取ViewPager的成员变量mScroller
     * 2.将mScroller设置为可访问
     * 3.将当前类对象传递给viewPager的mScroller
     *
     * @param viewpager
     */
    public void attachToPager(ViewPager viewpager) {
        try {
            // Replaces the pager's private mScroller field by reflection; if the field is missing
            // or can't be set, the stack trace is printed and the pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewpager, this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
