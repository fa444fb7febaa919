// Stand-in for RollViewPager's RollPagerView, which no registry serves here.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Shows the adapter's pages one at a time, fading the next one in; advances every play delay
 * while attached to a window, and a horizontal swipe moves to the next or previous page.
 */
public class RollPagerView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout pageContainer;
    private final int touchSlop;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showPage(current + 1, true);
            handler.postDelayed(this, playDelay);
        }
    };
    private StaticPagerAdapter adapter;
    private ColorPointHintView hintView;
    private View[] pages = new View[0];
    private int current;
    private int playDelay = 3000;
    private int animationDuration = 500;
    private float downX;
    private float downY;
    private boolean swiping;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayDelay(int delay) {
        playDelay = Math.max(1, delay);
        restartPlay();
    }

    public void setAnimationDurtion(int duration) {
        animationDuration = Math.max(0, duration);
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        this.adapter = adapter;
        pageContainer.removeAllViews();
        pages = new View[adapter == null ? 0 : adapter.getCount()];
        current = 0;
        if (pages.length > 0) {
            showPage(0, false);
        }
        initHint();
        restartPlay();
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        if (hint != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            params.bottomMargin = Math.round(8 * getResources().getDisplayMetrics().density);
            addView(hint, params);
            initHint();
        }
    }

    private void initHint() {
        if (hintView != null) {
            hintView.initView(pages.length);
            hintView.setCurrent(current);
        }
    }

    /**
     * Each page change here fades the target page in over the others, whereas the library scrolls
     * an inner ViewPager, so the animation duration sets a fade length in this stub and not a
     * scroll time.
     */
    private void showPage(int position, boolean animate) {
        if (pages.length == 0) {
            return;
        }
        final int target = ((position % pages.length) + pages.length) % pages.length;
        if (pages[target] == null) {
            pages[target] = adapter.getView(pageContainer, target);
        }
        final View page = pages[target];
        if (page.getParent() != pageContainer) {
            pageContainer.addView(page);
        }
        current = target;
        page.bringToFront();
        page.setVisibility(VISIBLE);
        page.animate().cancel();
        Runnable hideOthers = new Runnable() {
            @Override
            public void run() {
                for (View other : pages) {
                    if (other != null && other != pages[current]) {
                        other.setVisibility(GONE);
                    }
                }
            }
        };
        if (animate && animationDuration > 0) {
            page.setAlpha(0f);
            page.animate().alpha(1f).setDuration(animationDuration).withEndAction(hideOthers);
        } else {
            page.setAlpha(1f);
            hideOthers.run();
        }
        if (hintView != null) {
            hintView.setCurrent(target);
        }
    }

    private void restartPlay() {
        handler.removeCallbacks(advance);
        if (isAttachedToWindow() && pages.length > 1) {
            handler.postDelayed(advance, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return true;
    }

    /** Follows a gesture; true once it is a horizontal swipe (which this view then takes over). */
    private boolean trackSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Any horizontal swipe past the touch slop turns the page on release, whatever
                    // its length or speed, unlike a ViewPager drag in the library, which can snap
                    // back to the same page.
                    showPage(dx < 0 ? current + 1 : current - 1, true);
                    restartPlay();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return swiping;
    }
}
