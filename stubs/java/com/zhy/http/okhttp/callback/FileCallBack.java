/*
 * Stand-in for okhttputils' FileCallBack: writes the body to destFileDir/destFileName and
 * reports progress (0..1) on the main thread while it writes.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        byte[] buf = new byte[2048];
        long sum = 0;
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // When the body length is unknown, this stub reports progress 0, whereas
                // okhttputils divides by the reported total regardless.
                OkHttpUtils.getInstance().deliverProgress(this, total > 0 ? sum * 1.0f / total : 0f, total, id);
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
