/*
 * Fetches an image over HTTP through OkHttpUtils and sets the decoded bitmap on an ImageView,
 * optionally showing a placeholder first. A blank url skips the request, and a failed request
 * leaves the view as it was.
 */
package com.talrilix.kuaikao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrilix.kuaikao.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/**
 * Loads images off the main thread into image views.
 */
public class ImageLoader {
    private final boolean showPlaceholder;

    /** With showPlaceholder, a view shows kong_bg until its image has arrived. */
    public ImageLoader(Context context, boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }

    public void DisplayImage(String url, final ImageView imageView) {
        // The placeholder is set before the blank check, so with the flag on even a blank url
        // replaces the view's old image.
        if (showPlaceholder) {
            imageView.setImageResource(R.mipmap.kong_bg);
        }
        if (StringUtils.isBlank(url)) {
            return;
        }
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
