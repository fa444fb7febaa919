// Stand-in for Android-PullToRefresh's PullToRefreshScrollView, which no registry serves here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/** Children declared inside it in XML go into its inner ScrollView. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // Returns a plain ScrollView with no id, unlike the library, whose inner ScrollView gets
        // an id.
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (isBuilt()) {
            getRefreshableView().addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
