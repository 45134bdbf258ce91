// Stand-in for RollViewPager's RollPagerView: a support ViewPager that moves to the next page
// (wrapping round) every play delay while attached.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RollPagerView extends ViewPager {
    private int delay;

    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, delay);
        }
    };

    public RollPagerView(Context context) {
        super(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayDelay(int ms) {
        delay = ms;
        removeCallbacks(player);
        if (delay > 0 && isAttachedToWindow()) postDelayed(player, delay);
    }

    // ViewPager has no public setter for its slide duration, so its own duration is kept.
    public void setAnimationDurtion(int ms) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(player);
        if (delay > 0) postDelayed(player, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(player);
        super.onDetachedFromWindow();
    }
}
