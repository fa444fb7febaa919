// Stand-in for the support library's ViewPager: shows one page of a FragmentPagerAdapter at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.instantiateItems(this, currentItem);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** The real pager keeps this many pages alive beside the shown one; here all pages stay alive. */
    public void setOffscreenPageLimit(int limit) {
    }

    /** onPageSelected is called only when the page changes. */
    public void setCurrentItem(int item) {
        // Out-of-range items do nothing here; the support ViewPager clamps them to the first or
        // last page.
        if (adapter == null || item == currentItem || item < 0 || item >= adapter.getCount()) {
            return;
        }
        adapter.setPrimaryItem(currentItem, item);
        currentItem = item;
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
