/*
 * Shows the video files found in the p2p/cloudvideo folder of external storage in a grid, newest
 * first, and lets the user pick and delete them. The title's right text toggles edit mode, which
 * shows a bottom bar with select-all and delete and lets the adapter take selections. The adapter
 * reports selection counts back through chooseStatus. A delete removes the chosen files from the
 * list and from disk. A background thread then waits briefly and posts a message to MyHandler,
 * which on the main thread leaves edit mode and reloads the list through initData.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.DownloadVideoAdapter;
import com.xc.hdscreen.ui.views.MyGridView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownLoadActivity extends BaseActivity implements View.OnClickListener, DownloadVideoAdapter.ChooseStatusListener {
    private TitleView mDownloadTitle;
    /**
     * Whether every item is selected, as last reported through chooseStatus; it picks the action
     * of the select-all button.
     */
    private boolean isSelectAll = false;
    /**
     * True while the title offers Edit: edit mode is off and the next title tap turns it on.
     */
    private boolean showsEdit = true;
    private MyGridView mDownloadVideoGv;
    private TextView mNoDownloadTip;
    private List<File> downloadFiles;
    private DownloadVideoAdapter downloadVideoAdapter;
    private TextView mSeleceAll;
    private TextView mDeleteBtn;
    private LinearLayout mDownloadBottom;
    /**
     * Handler on the looper of the thread running initView (the main thread, from onCreate), so
     * the delete thread's message is handled on the UI thread.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        initView();
        initData();
    }

    private void initView() {
        mDownloadTitle = (TitleView) findViewById(R.id.download_title);
        mDownloadVideoGv = (MyGridView) findViewById(R.id.download_video_gv);
        mNoDownloadTip = (TextView) findViewById(R.id.no_download_tip);
        mSeleceAll = (TextView) findViewById(R.id.selece_all);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mDownloadBottom = (LinearLayout) findViewById(R.id.download_bottom);
        mDownloadTitle.setTitle(R.string.download);
        mDownloadTitle.setTitleRightText(R.string.edit);
        mDownloadTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showsEdit) {
                    mDownloadTitle.setTitleRightText(R.string.cancel);
                    mDownloadBottom.setVisibility(View.VISIBLE);
                    // showsEdit is still true here, so selection is enabled before the flag flips;
                    // the else branch passes false.
                    downloadVideoAdapter.setCanChoose(showsEdit);
                    showsEdit = false;
                } else {
                    mDownloadTitle.setTitleRightText(R.string.edit);
                    mDownloadBottom.setVisibility(View.GONE);
                    downloadVideoAdapter.setCanChoose(showsEdit);
                    showsEdit = true;
                }
            }
        });
        mDownloadTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeleteBtn.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);
        handler = new MyHandler(Looper.myLooper());
    }

    /**
     * Reloads the file list, sorts it newest first and shows either the grid or the empty tip; the
     * Edit text is shown only when files exist. Called at start and again after each delete.
     */
    private void initData() {
        downloadFiles = FileUtil.getLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/");
        LogUtil.e("DownloadActivity==downloadFiles", (downloadFiles == null ? 0 : downloadFiles.size()) + "");
        if (downloadFiles != null && downloadFiles.size() >= 1) {
            Collections.sort(downloadFiles, new FileComparator());
            // The adapter is built once; later calls only hand it the new (sorted) list.
            if (downloadVideoAdapter == null) {
                mDownloadVideoGv.setVisibility(View.VISIBLE);
                downloadVideoAdapter = new DownloadVideoAdapter(this, downloadFiles);
                downloadVideoAdapter.setChooseStatusListener(this);
                mNoDownloadTip.setVisibility(View.GONE);
                mDownloadTitle.setRightTextVisibility(View.VISIBLE);
                mDownloadVideoGv.setAdapter(downloadVideoAdapter);
            } else {
                downloadVideoAdapter.setDatas(downloadFiles);
            }
        } else {
            mDownloadTitle.setRightTextVisibility(View.GONE);
            mNoDownloadTip.setVisibility(View.VISIBLE);
            mDownloadVideoGv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                // Uses the adapter's chosen files; an empty or null selection only shows a toast.
                final List<File> chooseList = downloadVideoAdapter.getChoose();
                if (chooseList == null || chooseList.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.select_videos));
                } else {//如果选中的大于0条就先从列表中移除并删除相应的文件,最后刷新
                    for (final File f : chooseList) {
                        // Files already gone from disk stay in the list, but initData rebuilds the
                        // list from the folder afterwards.
                        if (f.exists()) {
                            downloadFiles.remove(f);
                            //如果文件真的存在,删除相应的文件
                            f.delete();
                        }
                    }
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Keeps the progress dialog up 500 ms per deleted file, e.g. 1.5 s
                                // for 3 files.
                                Thread.sleep(chooseList.size() * 500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message m = new Message();
                            // Must match the what value MyHandler handles.
                            m.what = 20180227;
                            handler.sendMessage(m);
                        }
                    }).start();
                }
                break;
            case R.id.selece_all:
                if (downloadVideoAdapter != null) {
                    // This click changes the label and the adapter's selection but not
                    // isSelectAll, which only chooseStatus updates.
                    if (!isSelectAll) {
                        mSeleceAll.setText(R.string.select_null);
                        downloadVideoAdapter.chooseAll();
                    } else {
                        mSeleceAll.setText(R.string.select_all);
                        downloadVideoAdapter.removeAllChoose();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void chooseStatus(int chooseNum, int count) {
        if (chooseNum == count) {
            mSeleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }

    /**
     * Orders files by last-modified time, newest first: times 200 and 100 sort as 200, 100.
     */
    class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20180227:
                    dismissProgressDialog();
                    mDownloadTitle.setTitleRightText(R.string.edit);
                    mDownloadBottom.setVisibility(View.GONE);
                    showsEdit = false;
                    downloadVideoAdapter.setCanChoose(showsEdit);
                    showsEdit = true;
                    initData();
                    break;
            }
        }
    }
}
