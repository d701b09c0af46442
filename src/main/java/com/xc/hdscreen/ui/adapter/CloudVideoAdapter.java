/*
 * Binds cloud video records to list rows that show the device id and a formatted creation time.
 * Tapping a row opens the play activity for that record. Tapping the download icon builds a local
 * file name, checks the cloud video folder for it, and starts a download whose progress appears in
 * one shared popup anchored on the title view. The popup and the current file name are fields
 * shared by every row, so the most recent download decides what `deleteVideoFile` cancels.
 * Download callbacks are posted back with `runOnUiThread`, so the context must be an `Activity`.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.ui.activity.CloudVideoPlayActivity;
import com.xc.hdscreen.ui.dialog.DownLoadPopupWindow;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DownloadUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.List;

public class CloudVideoAdapter extends BaseAdapter {
    private Context context;
    private List<CloudVideoBean> datas;

    /**
     * Created on the first download and reused by every row afterwards; it is public so the
     * hosting screen can reach it.
     */
    public DownLoadPopupWindow mDownLoadPopupWindow;
    private TitleView mTitleView;
    private boolean mHasChannel;
    /**
     * Holds the name of the most recently started download; starting another download from any row
     * overwrites it.
     */
    private String fileName;

    public CloudVideoAdapter(Context context, List<CloudVideoBean> datas,
                             TitleView titleView, boolean hasChannel) {
        this.context = context;
        this.datas = datas;
        this.mTitleView=titleView;
        this.mHasChannel=hasChannel;
        LogUtil.e("CloudVideoAdapter==datas",datas+"");
    }

    /**
     * Cancels the download keyed by the latest `fileName` and closes the popup; the popup must
     * already exist, meaning a download was started from this adapter.
     */
    public void deleteVideoFile(){
        DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
        mDownLoadPopupWindow.dismiss();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; code that needs the record reads
        // `datas` directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_video, null);
            holder.videoItem = (LinearLayout) convertView.findViewById(R.id.video_item);
            holder.videoBg = (ImageView) convertView.findViewById(R.id.video_bg);
            holder.videoPlay = (ImageView) convertView.findViewById(R.id.play_bt);
            holder.deviceId = (TextView) convertView.findViewById(R.id.device_id);
            holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
            holder.downloadVideo = (ImageView) convertView.findViewById(R.id.download_video_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions are rewritten on each bind because a recycled row may now stand for a
        // different index; the click handlers read the index back from the tag.
        holder.videoBg.setTag(position);
        holder.videoItem.setTag(position);
        holder.downloadVideo.setTag(position);

        holder.deviceId.setText(datas.get(position).getDevice_id());
        LogUtil.e("CloudVideoAdapter===getCreateTime",datas.get(position).getCreate_time());
        LogUtil.e("CloudVideoAdapter===getCreate_time",FileUtil.timedate(datas.get(position).getCreate_time()));
        holder.videoTime.setText(FileUtil.timedate(datas.get(position).getCreate_time()));

        // Final copy so the anonymous listeners below can reach this row's views.
        final ViewHolder finalHolder = holder;
        holder.videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (Integer) v.getTag();
                EqupInfo equpInfo = new EqupInfo();
                equpInfo.setEqupId(datas.get(p).getDevice_id());
                LogUtil.e("holderdeviceImggetPath==datas.get(p)", datas.get(p).getVideo_url() + "");
                equpInfo.setDeviceConnectServer(datas.get(p).getVideo_url());
                equpInfo.setDirect(true);
                equpInfo.setRemotePlay(true);

                // The whole bean is handed to the play activity, which takes the URL and metadata
                // from it.
                CloudVideoPlayActivity.startCouldVideoPlayActivity(context,datas.get(p));
            }
        });

        holder.downloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is disabled at once to block repeated taps; each early return and each
                // download callback enables it again.
                finalHolder.downloadVideo.setEnabled(false);
                final int p = (int) view.getTag();
                final String url = datas.get(p).getVideo_url();
                if (TextUtils.isEmpty(url)) {
                    finalHolder.downloadVideo.setEnabled(true);
                    return;
                }
                // file name parts are separated by "#"
                if (mHasChannel) {
                    // Example: device id "cam01", channel 2 and create time "12345" give "cam01
                    // ch2#12345.mp4"; without channels the same record gives "cam01#12345.mp4".
                    fileName = datas.get(p).getDevice_id() + " ch" + datas.get(p).getChannel() + "#" + datas.get(p).getCreate_time() + ".mp4";
                } else {
                    fileName = datas.get(p).getDevice_id() + "#" + datas.get(p).getCreate_time() + ".mp4";
                }
                // If a matching file already exists under external storage `/p2p/cloudvideo/`, the
                // user gets a toast and no download starts.
                boolean isHasVideo = FileUtil.checkLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/", fileName);
                if (isHasVideo) {
                    ToastUtils.ToastMessage(context,context.getString(R.string.video_was_downloaded));
                    finalHolder.downloadVideo.setEnabled(true);
                    return;
                }
                if (mDownLoadPopupWindow == null) {
                    // The cast requires the adapter's context to be an `Activity`.
                    mDownLoadPopupWindow = new DownLoadPopupWindow((Activity) context);
                }
                mDownLoadPopupWindow.setfileTitle(FileUtil.timedate(datas.get(p).getCreate_time()));
                // Replaced on each download so that cancelling enables this row's icon and cancels
                // the newest file name.
                mDownLoadPopupWindow.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.downloadVideo.setEnabled(true);
                        deleteVideoFile();
                    }
                });
                // The file is saved under the same `/p2p/cloudvideo/` folder that the existence
                // check searched; the callbacks can arrive off the UI thread, so each one switches
                // back before touching views.
                DownloadUtil.initDownloadUtil().download(url, fileName, "/p2p/cloudvideo/", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalHolder.downloadVideo.setEnabled(true);
                                mDownLoadPopupWindow.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onDownloading(final int progress, final long total, final long fileLength) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalHolder.downloadVideo.setEnabled(true);
                                if (mDownLoadPopupWindow != null && !mDownLoadPopupWindow.isShowing()) {
                                    mDownLoadPopupWindow.showAtLocation(
                                            mTitleView,
                                            Gravity.CENTER, 0, 0);
                                }
                                mDownLoadPopupWindow.setProgressBar(progress);
                                String mSum = Formatter.formatFileSize(context, total);
                                String mTotal = Formatter.formatFileSize(context, fileLength);
                                mDownLoadPopupWindow.setfileLengthText(mSum, mTotal);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(final boolean showToast) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalHolder.downloadVideo.setEnabled(true);
                                if (showToast) {
                                    Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_SHORT).show();
                                    DownloadUtil.initDownloadUtil().cancelDownloadFile(url);
                                }
                                mDownLoadPopupWindow.dismiss();
                            }
                        });
                    }
                });

            }
        });
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag so that `findViewById` runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        LinearLayout videoItem;
        ImageView videoBg;
        ImageView videoPlay;
        TextView deviceId;
        TextView videoTime;
        ImageView downloadVideo;
    }
}
