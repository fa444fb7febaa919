// Stand-in for Android-PullToRefresh's ILoadingLayout, which no registry serves here.
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also declares setLoadingDrawable and setTextTypeface.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
