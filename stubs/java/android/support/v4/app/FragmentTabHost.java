// Stand-in for the support library's FragmentTabHost: each tab shows its fragment in one container.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final Map<String, Class<?>> classes = new HashMap<>();
    private final Map<String, Bundle> args = new HashMap<>();
    private final Map<String, android.app.Fragment> fragments = new HashMap<>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private android.app.Fragment current;
    private OnTabChangeListener listener;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        classes.put(tabSpec.getTag(), clss);
        this.args.put(tabSpec.getTag(), args);
        addTab(tabSpec);
    }

    /**
     * The support library's FragmentTabHost runs this transaction only while attached to a window
     * and uses support fragments. This stub always builds and commits it, with framework
     * fragments.
     */
    @Override
    public void onTabChanged(String tabId) {
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) {
            transaction.detach(current);
        }
        current = fragments.get(tabId);
        if (current == null) {
            current = android.app.Fragment.instantiate(context, classes.get(tabId).getName(), args.get(tabId));
            fragments.put(tabId, current);
            transaction.add(containerId, current, tabId);
        } else {
            transaction.attach(current);
        }
        transaction.commit();
        if (listener != null) {
            listener.onTabChanged(tabId);
        }
    }
}
