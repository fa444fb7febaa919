// Stand-in for the support library's FragmentPagerAdapter: one fragment a page, shown by ViewPager.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Adds every page's fragment to the container and shows only the given one. */
    public void instantiateItems(ViewGroup container, int shown) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            transaction.add(container.getId(), getItem(i));
            if (i != shown) {
                transaction.hide(getItem(i));
            }
        }
        transaction.commit();
    }

    public void setPrimaryItem(int oldPosition, int newPosition) {
        // Hides and shows here; the support adapter only updates fragment visibility hints.
        manager.beginTransaction().hide(getItem(oldPosition)).show(getItem(newPosition)).commit();
    }
}
