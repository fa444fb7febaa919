/*
 * Boots the app inside Robolectric from a JUnit test method and dumps its first screen as text. It
 * routes OkHttpUtils to the backend given by the backend system property, or to a local default.
 * It then resolves the launcher activity from the package manager's launch intent and drives it
 * through setup. Finally it prints the activity's simple name, followed by the visible text views
 * in its window.
 */
package com.talrilix.kuaikao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

/**
 * Starts the app in Robolectric: the manifest's launcher activity (with FSApplication), every
 * request pointed at the backend named by -Dbackend, and prints what the first screen shows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws ClassNotFoundException {
        // Runs before the activity is built, because the activity's requests go through the client
        // that LocalBackend.use installs.
        LocalBackend.use(HttpUrl.get(System.getProperty("backend", "http://127.0.0.1:8080")));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent only names the class, so it is loaded by name and narrowed to
        // Activity; asSubclass throws ClassCastException for a class that is not an activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first in child order. A view that is not VISIBLE is skipped
     * together with its whole subtree. TextView subclasses such as Button and EditText print as
     * "[SimpleName] text", so a button labelled OK gives "[Button] OK". An EditText with a hint
     * adds that hint in parentheses. Groups recurse into their children, and any other leaf view
     * prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = view instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
