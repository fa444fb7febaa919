// Stand-in for AndBase's AbToastUtil, which no registry serves here.
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {
    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
