package com.ralrotix.foundation.helper;

import android.os.Handler;
import android.os.Looper;

import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads a file from the first base URL + "/" + location (the base URL alone when location is
 * empty) into the media folder (which the app's FileProvider shares, so FNFileUtil.openFile can
 * open it), off the main thread, and hands it (null on failure) to the callback on the main thread.
 */
public final class FileDownloadTask {

    public interface Callback {
        void onDownloaded(File file);
    }

    private FileDownloadTask() {
    }

    public static void start(List<String> baseUrls, String location, String fileName, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        File file = new File(FNFileUtil.mediaDir(), fileName);
        new Thread(() -> {
            File result = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(location.isEmpty() ? baseUrls.get(0) : baseUrls.get(0) + "/" + location).openConnection();
                if (connection.getResponseCode() < 300) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    result = file;
                }
            } catch (Exception e) {
                FNExceptionUtil.logException(e);
            }
            File done = result;
            main.post(() -> callback.onDownloaded(done));
        }).start();
    }
}
