package com.talrilix.kuaikao;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs in a list and never puts their indicators in the
 * TabWidget, where MainActivity looks for them; with this one the framework's TabHost runs, as on
 * a device (robolectric.properties names it).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    /**
     * An empty shadow overrides nothing, so the framework's own TabSpec code runs as well.
     */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
