// Stand-in for Fresco's SimpleDraweeView, which no registry serves here.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/** An ImageView that loads http(s) images off the main thread; other uris go to ImageView. */
public class SimpleDraweeView extends ImageView {
    private Uri pending;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        // Other schemes go to plain ImageView here; Fresco loads every uri through its own
        // pipeline.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            pending = null;
            super.setImageURI(uri);
            return;
        }
        pending = uri;
        OkHttpUtils.get().url(uri.toString()).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // keep what is shown
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                if (uri.equals(pending)) {  // a later call may have asked for another image
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
