// Stand-in for RollViewPager's StaticPagerAdapter, which no registry serves here.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the pages of a RollPagerView; each page's view is asked for once and kept. */
public abstract class StaticPagerAdapter {
    public abstract View getView(ViewGroup container, int position);

    public abstract int getCount();
}
