// Stand-in for Android-PullToRefresh's PullToRefreshBase, which no registry serves here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout: header label, the refreshable view, footer label. Dragging past the
 * refreshable view's top (PULL_FROM_START) or bottom (PULL_FROM_END) edge shows that end's label;
 * letting go past the threshold starts a refresh until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Only two modes here; the library's enum also has DISABLED, BOTH and MANUAL_REFRESH_ONLY,
     * which this stub lacks.
     */
    public enum Mode { PULL_FROM_START, PULL_FROM_END }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Labels startLabels;
    private final Labels endLabels;
    private final T refreshableView;
    private final float threshold;
    private final int touchSlop;
    private final boolean built;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Release is judged by a fixed 48 dp of finger travel here, whereas the library compares
        // the scrolled distance with the size of the header or footer.
        threshold = 48 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        startLabels = new Labels(context, "下拉刷新");
        endLabels = new Labels(context, "上拉加载");
        addView(startLabels.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLabels.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its top edge. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view is scrolled to its bottom edge. */
    protected abstract boolean isReadyForPullEnd();

    /** True once the header, refreshable view and footer have been added. */
    protected final boolean isBuilt() {
        return built;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) startLabels.lastUpdated = label;
                if (includeEnd) endLabels.lastUpdated = label;
                refreshLabels();
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLabels.pull = label;
                if (includeEnd) endLabels.pull = label;
                refreshLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) startLabels.refreshing = label;
                if (includeEnd) endLabels.refreshing = label;
                refreshLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) startLabels.release = label;
                if (includeEnd) endLabels.release = label;
                refreshLabels();
            }
        };
    }

    /**
     * Clears the drag and hides both labels even when no refresh is running, whereas the library
     * acts only while refreshing.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        startLabels.show(Labels.HIDDEN);
        endLabels.show(Labels.HIDDEN);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || tryStartDrag(ev.getY() - downY);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || tryStartDrag(dy)) {
                    // Only the label changes here; the library also scrolls the header or footer
                    // into view as the finger moves.
                    activeLabels().show(Math.abs(dy) >= threshold ? Labels.RELEASE : Labels.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(dy) >= threshold && pullsInModeDirection(dy)) {
                        startRefresh();
                    } else {
                        activeLabels().show(Labels.HIDDEN);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    activeLabels().show(Labels.HIDDEN);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean tryStartDrag(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop || !pullsInModeDirection(dy)) {
            return false;
        }
        boolean ready = mode == Mode.PULL_FROM_START ? isReadyForPullStart() : isReadyForPullEnd();
        if (ready) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            activeLabels().show(Labels.PULL);
        }
        return ready;
    }

    private boolean pullsInModeDirection(float dy) {
        return mode == Mode.PULL_FROM_START ? dy > 0 : dy < 0;
    }

    private Labels activeLabels() {
        return mode == Mode.PULL_FROM_START ? startLabels : endLabels;
    }

    private void startRefresh() {
        refreshing = true;
        activeLabels().show(Labels.REFRESHING);
        if (listener != null) {
            if (mode == Mode.PULL_FROM_START) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private void refreshLabels() {
        startLabels.show(startLabels.state);
        endLabels.show(endLabels.state);
    }

    /** One end's label texts and the TextView that shows them. */
    private static final class Labels {
        static final int HIDDEN = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
        final TextView view;
        CharSequence pull;
        CharSequence release = "松开刷新";
        CharSequence refreshing = "正在加载...";
        CharSequence lastUpdated;
        int state = HIDDEN;

        Labels(Context context, CharSequence pull) {
            this.pull = pull;
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setVisibility(GONE);
        }

        void show(int newState) {
            state = newState;
            if (newState == HIDDEN) {
                view.setVisibility(GONE);
                return;
            }
            CharSequence label = newState == PULL ? pull : newState == RELEASE ? release : refreshing;
            boolean hasTime = lastUpdated != null && lastUpdated.length() > 0;
            view.setText(hasTime ? label + "\n" + lastUpdated : label);
            view.setVisibility(VISIBLE);
        }
    }
}
