/*
 * Downloads a file through HTTPClient with a callback that shows a progress notification,
 * broadcasts a result code with the caller's action string, and installs the file as an APK for
 * one specific action. The constructor registers a receiver for cancelAction. Tapping the
 * notification sends that broadcast, which cancels the client, toasts a failure and deletes the
 * partial file named by dir and fileName. downloadFile sets the client, dir and fileName that
 * cancelling and installing rely on, and the callback unregisters the receiver when it sees an
 * error or a response.
 */
package com.xc.hdscreen.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * <p>
 * 文件下载帮助类
 */
public class DownloadHelp {

    private Context ctx;
    public HTTPClient httpClient;

    private String dir;
    private String fileName;

    /**
     * Shared by the notification's PendingIntent and the receiver's filter; the two must match for
     * a tap to cancel.
     */
    private static final String cancelAction = "downloadhelp.cancledownload";

    private DownloadCancleListener cancleListenerReceiver;

    class DownloadCancleListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other or missing action is ignored.
            if (action == null || !action.equals(DownloadHelp.cancelAction)) return;
            closeDownloadClient(context);
        }
    }

    public DownloadHelp(Context ctx) {
        this.ctx = ctx;
        IntentFilter filter = new IntentFilter(DownloadHelp.cancelAction);
        cancleListenerReceiver = new DownloadCancleListener();
        // With a null context no receiver is registered, so a notification tap cannot cancel.
        if (ctx != null) {
            ctx.registerReceiver(cancleListenerReceiver, filter);
        }
    }

    public void closeDownloadClient(Context context) {
        // Does nothing before downloadFile has created a client; the toast uses the receiver's
        // context, not ctx.
        if (httpClient != null) {
            httpClient.cancelHTTP();
            Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
                File f = new File(dir, fileName);
                if (f != null && f.exists()) {
                    f.delete();//删除未下载完成的文件
                }
            }
        }
    }

    private void unregister() {
        if (ctx != null && cancleListenerReceiver != null) {
            ctx.unregisterReceiver(cancleListenerReceiver);
        }
    }

    public void downloadFile(final String url, final String dir, final String fileName, final String action, int id) {
        LogUtil.debugLog("DownloadHelp##downloadFile url = " + url);
        // Stored on the outer object so cancelling and installing can find the file. A later call
        // replaces these and httpClient, so only the latest download can be cancelled.
        this.dir = dir;
        this.fileName = fileName;
        // id keys the notification, so downloads given the same id share one notification entry.
        httpClient = new HTTPClient(0, url, null, new NotificationFileCallback(dir, fileName, action, ctx, id), null);
    }

    /**
     * 带状态栏的文件下载回掉
     */
    class NotificationFileCallback extends FileCallBack {

        private NotificationCompat.Builder builder;
        private NotificationManagerCompat notificationManagerCompat;
        private int fileLength = 0;
        private final int id;
        /**
         * Shadows the outer fileName: inside this class, fileName means this field while dir still
         * means the outer one.
         */
        private String fileName;
        private final String action;
        private final Context ctx;

        private static final String androidUpgradeFileName = "androidUpgradeFile.apk";

        public NotificationFileCallback(String destFileDir, String destFileName, String action, Context ctx, int id) {
            super(destFileDir, destFileName);
            this.id = id;
            this.action = action;
            this.ctx = ctx;
            this.fileName = destFileName;
        }

        /**
         * 进度回调接口
         */
        @Override
        public void inProgress(float arg0, long arg1, int arg2) {


            // Built on the first progress call only, so an error or response that arrives before
            // any progress posts no notification.
            if (builder == null) {
                Toast.makeText(ctx, R.string.downloading, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DownloadHelp.cancelAction);//通知广播内部管理关闭通知
                // Tapping the notification broadcasts cancelAction to the receiver above.
                // Auto-cancel removes the notification on tap, while ongoing keeps it from being
                // swiped away.
                PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, 0);
                notificationManagerCompat = NotificationManagerCompat.from(ctx);
                builder = new NotificationCompat.Builder(ctx);
                builder.setContentTitle(fileName).setContentText(fileName + " " + ctx.getString(R.string.downloading)).setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true).setOngoing(true).setContentIntent(pi);

                LogUtil.debugLog("downloadhelp#callback inprogress start");
            }

            // The progress argument is a fraction from 0 to 1, scaled to percent with truncation:
            // 0.374 becomes 37.
            int p = (int) (arg0 * 100);

            LogUtil.debugLog("downloadhelp#callback inprogress arg0 * 100 = " + p);

            builder.setProgress(100, p, false);
            notificationManagerCompat.notify(id, builder.build());
        }

        /**
         * 错误回调接口
         */
        @Override
        public void onError(Call arg0, Exception arg1, int arg2) {
            LogUtil.debugLog("downloadhelp#callback onerror = " + arg1.getMessage());
            if (ctx != null) {
                Action.actionBroadcast(ctx, 601, action);
            }
            if (builder != null) {
                // The failure text is posted, then the notification with the same id is removed
                // right away.
                builder.setProgress(0, 0, false);
                builder.setContentText(ctx.getString(R.string.down_fail));
                notificationManagerCompat.notify(id, builder.build());
                notificationManagerCompat.cancel(id);
            }
            unregister();
        }

        /**
         * 成功回调接口
         */
        @Override
        public void onResponse(File arg0, int arg1) {

            unregister();

            // 0 表示下载成功，601 表示下载失败
            int result = 601;
            // Success, code 0, requires the returned file to exist; otherwise 601 is broadcast, as
            // on error.
            if (arg0 != null && arg0.exists()) {
                result = 0;
            }
            if (ctx != null) {
                Action.actionBroadcast(ctx, result, action);
            }

            if (builder != null) {
                int text = result == 0 ? R.string.down_ok : R.string.down_fail;
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                builder.setProgress(0, 0, false);
                builder.setContentText(ctx.getString(text));
                notificationManagerCompat.notify(id, builder.build());
                notificationManagerCompat.cancel(id);
            }
            if (action.equals("com.pellarel.freeip.getapkurlAction")) { //安装APP
                installAPK();
            }
        }

        private void installAPK() {
            File apkfile = new File(dir, fileName);
            if (apkfile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that may not be
                // an Activity.
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }
}
