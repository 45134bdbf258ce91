// Stand-in for RollViewPager's RollPagerView: a support ViewPager that moves to the next page
// (wrapping round) every play delay while attached, sliding over the animation duration.
package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RollPagerView extends ViewPager {
    private int delay;
    private int duration = 300;

    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            next();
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

    public void setAnimationDurtion(int ms) {
        duration = ms;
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

    private void next() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() < 2) return;
        int next = (getCurrentItem() + 1) % adapter.getCount();
        // Going forward, a fake drag slides one page in duration ms; back to the first page ViewPager scrolls.
        if (next == 0 || getWidth() < 2 || !beginFakeDrag()) {
            setCurrentItem(next, true);
            return;
        }
        ValueAnimator anim = ValueAnimator.ofInt(0, getWidth() - 1).setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                if (isFakeDragging()) fakeDragBy(done - x);
                done = x;
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFakeDragging()) endFakeDrag();
            }
        });
        anim.start();
    }
}
