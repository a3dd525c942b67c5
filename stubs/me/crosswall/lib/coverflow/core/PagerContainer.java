// Stand-in for the cover flow library: a FrameLayout around a ViewPager that shows the side pages and reports taps on pages.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {
    private ViewPager pager;
    private PageItemClickListener pageItemClickListener;
    private final GestureDetector tapDetector;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pages beside the current one are drawn outside the pager's bounds.
        setClipChildren(false);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && pager == null; i++) {
            if (getChildAt(i) instanceof ViewPager) {
                attach((ViewPager) getChildAt(i));
            }
        }
    }

    /** The ViewPager declared inside this container, or a new one filling it. */
    public ViewPager getViewPager() {
        if (pager == null) {
            ViewPager viewPager = new ViewPager(getContext());
            viewPager.setId(View.generateViewId());
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            attach(viewPager);
        }
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.pageItemClickListener = listener;
    }

    private void attach(ViewPager viewPager) {
        pager = viewPager;
        pager.setClipChildren(false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the side pages, which lie outside the pager's own invalidated area.
                invalidate();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps beside the pager land here; taking the stream lets the detector see them end.
        super.onTouchEvent(event);
        return true;
    }

    private void onTap(float x) {
        if (pager == null || pager.getAdapter() == null || pager.getWidth() == 0) {
            return;
        }
        int pageWidth = pager.getWidth() + pager.getPageMargin();
        int position = pager.getCurrentItem() + (int) Math.floor((x - pager.getLeft()) / pageWidth);
        if (position < 0 || position >= pager.getAdapter().getCount()) {
            return;
        }
        if (position != pager.getCurrentItem()) {
            pager.setCurrentItem(position);
        }
        if (pageItemClickListener != null) {
            pageItemClickListener.onItemClick(pager, position);
        }
    }
}
