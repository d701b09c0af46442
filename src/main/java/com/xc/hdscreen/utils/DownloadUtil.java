/*
 * Streams an OkHttp response into a file while counting bytes, with one shared instance tracking
 * running calls so they can be cancelled. Each call is stored under both its URL and its file name
 * and removed from both when it ends, so either key works for cancelDownloadFile. Failure and
 * cancellation go through one path that forgets the call and deletes the file.
 */
package com.xc.hdscreen.utils;

import android.os.Environment;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file over HTTP into a folder of external storage, reporting progress. A running
 * download can be cancelled by its URL or by its file name; a cancelled or failed download leaves
 * no file behind. The listener is called on okhttp's worker thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    /**
     * Guarded by its own lock, because entries are added on the caller's thread and removed on
     * okhttp's.
     */
    private final Map<String, Call> calls = new HashMap<>();

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /**
         * @param progress percent done
         * @param soFar    bytes received
         * @param total    bytes of the whole file (-1 when the server does not say)
         */
        void onDownloading(int progress, long soFar, long total);

        /**
         * @param showToast false when the download was cancelled
         */
        void onDownloadFailed(boolean showToast);
    }

    public static synchronized DownloadUtil initDownloadUtil() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param dir folder under external storage, e.g. "/p2p/cloudvideo/"
     */
    public void download(final String url, final String fileName, String dir, final OnDownloadListener listener) {
        // dir is appended as text to the storage path, so it should start with a slash.
        final File file = new File(Environment.getExternalStorageDirectory() + dir, fileName);
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        synchronized (calls) {
            calls.put(url, call);
            // A second download with the same URL or file name replaces the earlier entry, and
            // after that the key cancels only the newer download.
            calls.put(fileName, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(call, file, url, fileName, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            sum += n;
                            // The percent multiplies sum by 100 before dividing so it does not
                            // truncate to 0: 4096 of 8192 bytes gives 50. When the server gives no
                            // length, it stays 0. This is called once per read of up to 8 KB.
                            listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0, sum, total);
                        }
                    } finally {
                        out.close();
                        // Closes the body even when a read or write throws, before the failure
                        // path runs.
                        response.close();
                    }
                    // Removed before reporting, so a cancel after success finds nothing to cancel.
                    forget(url, fileName);
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    failed(call, file, url, fileName, listener);
                }
            }
        });
    }

    private void failed(Call call, File file, String url, String fileName, OnDownloadListener listener) {
        forget(url, fileName);
        file.delete();
        // A cancelled call makes the read fail and arrives here with isCanceled true, so the
        // listener is told not to show a message.
        listener.onDownloadFailed(!call.isCanceled());
    }

    private void forget(String url, String fileName) {
        synchronized (calls) {
            calls.remove(url);
            calls.remove(fileName);
        }
    }

    /**
     * Cancels the download started with this URL or file name, if it is still running.
     */
    public void cancelDownloadFile(String key) {
        Call call;
        synchronized (calls) {
            call = calls.get(key);
        }
        if (call != null) {
            call.cancel();
        }
    }
}
