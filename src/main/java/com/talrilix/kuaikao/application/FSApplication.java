package com.talrilix.kuaikao.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the activities that register themselves so the program can let go of them.
 */
public class FSApplication extends Application {
    /**
     * Set in onCreate. It is null until the application has been created.
     */
    private static FSApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static FSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        // Duplicates are kept, and nothing in this class removes entries.
        activities.add(activity);
    }
}
