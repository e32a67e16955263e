// Stand-in for the local app-update library's DownloadApk, which no registry here serves: it
// downloads the APK into the app's files folder and hands it to the package installer.
package com.dcastalia.localappupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadApk {
    private final Context context;

    public DownloadApk(Context context) {
        this.context = context;
    }

    public void startDownloadingApk(String url) {
        File apk = new File(context.getFilesDir(), "update.apk");
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("DownloadApk", "Download failed: " + url, e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> install(apk));
        }).start();
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
