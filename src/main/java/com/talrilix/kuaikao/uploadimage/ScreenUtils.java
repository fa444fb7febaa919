/*
 * Reads screen sizes in pixels from the context's display metrics.
 */
package com.talrilix.kuaikao.uploadimage;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height less the status bar. */
    public static int getWithoutStatusHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Looks up the platform's status_bar_height dimen by name. An id of 0 means it was not
        // found, so the status bar counts as 0 and the full height is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return metrics.heightPixels - statusBar;
    }
}
