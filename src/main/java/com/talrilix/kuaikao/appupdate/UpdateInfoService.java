/*
 * Downloads the server's version record in the constructor and unwraps its "body" object into
 * version code, name, download address and description, kept in final fields. isNeedUpdate
 * compares the fetched code with the installed package's code. When the fetched one is newer, it
 * shows a dialog whose button hands the download address to the system viewer.
 */
package com.talrilix.kuaikao.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talrilix.kuaikao.utils.JSONUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * The newest version's info, fetched when constructed (a blocking call: construct it off the main
 * thread), and the update prompt.
 */
public class UpdateInfoService {
    private final Context context;
    private final int versionCode;
    private final String versionName;
    private final String url;
    private final String description;

    public UpdateInfoService(Context context) throws IOException {
        this.context = context;
        String json;
        // try-with-resources closes the response even when the status check below throws.
        try (Response response = OkHttpUtils.get().url("https://api.example/api/v1/auth/version").build().execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            json = response.body().string();
        }
        // A reply whose code is not "0" becomes an IOException too, so callers handle it the same
        // way as a network failure.
        if (!JSONUtil.getString(json, "code", "").equals("0")) {
            throw new IOException("no version info: " + json);
        }
        String body = JSONUtil.getString(json, "body", "");
        // A missing versionCode parses as 0, which does not exceed a positive installed code; a
        // non-numeric value throws NumberFormatException out of the constructor.
        versionCode = Integer.parseInt(JSONUtil.getString(body, "versionCode", "0"));
        versionName = JSONUtil.getString(body, "versionName", "");
        url = JSONUtil.getString(body, "url", "");
        description = JSONUtil.getString(body, "description", "");
    }

    /**
     * Whether the fetched version is newer than this app's; if so it shows a dialog whose button
     * opens the download address. Call on the main thread.
     */
    public boolean isNeedUpdate() {
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // For example, a fetched 12 against an installed 11 shows the prompt, while 11 or lower
        // returns false with no dialog.
        if (versionCode <= current) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(description)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
        return true;
    }
}
