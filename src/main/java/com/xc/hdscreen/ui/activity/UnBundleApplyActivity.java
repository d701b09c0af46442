/*
 * Collects what an unbundle request needs: an email, a name, a device ID from a QR scan and a
 * photo of the device, then sends the request in two server steps. Tapping unbundle_btn swaps the
 * first panel for the form. The scan and photo results arrive in onActivityResult, and the
 * visibility of qr_device_ll and upload_pictures records whether each one is still missing. The
 * commit button is enabled only while the agreement image is toggled on. submit checks the inputs
 * and uploads the photo. action then handles the broadcasts: after a successful upload it sends
 * the device ID, the email and the returned picture URI, and it finishes after the second success.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.SendSuggManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备解绑申请
 */

public class UnBundleApplyActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mUnbundleTitle;
    private TextView mUnbundleBtn;
    private LinearLayout mUnbundleI;
    private EditText mEmailEt, mNameEt;//邮箱
    private TextView mDeviceIdTx;
    private LinearLayout mQrDeviceLl;
    private ImageView mDeviceImg;
    private LinearLayout mUploadPictures;
    private ImageView mAgreeImg;//同意解绑协议
    private TextView mUnbundleCommitBtn; //提交
    private LinearLayout mUnbundleII;
    /**
     * These codes tell the two results apart in onActivityResult, so they only need to differ from
     * each other.
     */
    private static final int QR_REQUEST_CODE = 1857; //扫描二维码
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 1858; //拍设备照片

    private boolean agreement = false;//同意协议
    /**
     * Photo file shared by startCamera, onActivityResult and submit. It is saved in
     * onSaveInstanceState so the path survives if the screen is recreated while the camera is
     * open.
     */
    private File file;
    /**
     * Captured in submit and read later in action when the upload succeeds, so the request uses
     * the email as it was at submit time, not any later edit.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_un_bundle_apply);
        initView();
        if (savedInstanceState != null) {
            // The camera may answer a new instance of this screen.
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    private void initView() {
        mUnbundleTitle = (TitleView) findViewById(R.id.unbundle_title);
        mUnbundleBtn = (TextView) findViewById(R.id.unbundle_btn);
        mUnbundleI = (LinearLayout) findViewById(R.id.unbundle_I);
        mEmailEt = (EditText) findViewById(R.id.email_et);
        mNameEt = (EditText) findViewById(R.id.name_et);
        mDeviceIdTx = (TextView) findViewById(R.id.device_id_tx);
        mQrDeviceLl = (LinearLayout) findViewById(R.id.qr_device_ll);
        mDeviceImg = (ImageView) findViewById(R.id.device_img);
        mUploadPictures = (LinearLayout) findViewById(R.id.upload_pictures);
        mAgreeImg = (ImageView) findViewById(R.id.agree_img);
        mUnbundleCommitBtn = (TextView) findViewById(R.id.unbundle_commit_btn);
        mUnbundleII = (LinearLayout) findViewById(R.id.unbundle_II);

        mUnbundleTitle.setTitle(R.string.unbundle_apply_tx);
        // 设置左键事件
        mUnbundleTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The commit button starts disabled to match agreement starting false; only the agree_img
        // toggle enables it.
        mUnbundleCommitBtn.setEnabled(false);
        mUnbundleCommitBtn.setBackgroundResource(R.color.background_common);

        mUnbundleBtn.setOnClickListener(this);
        mQrDeviceLl.setOnClickListener(this);
        mAgreeImg.setOnClickListener(this);
        mUploadPictures.setOnClickListener(this);
        mUnbundleCommitBtn.setOnClickListener(this);


        mDeviceIdTx.setOnClickListener(this);
        mDeviceImg.setOnClickListener(this);
    }


    /**
     * action() below compares against these same two strings, so a change here must be made there
     * too.
     */
    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<String>();
        list.add("com.pellarel.freeip.singlePic");
        list.add("com.pellarel.freeip.actionforinutingdevice");
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unbundle_btn:
                mUnbundleI.setVisibility(View.GONE);
                mUnbundleII.setVisibility(View.VISIBLE);
                break;
            case R.id.qr_device_ll:
            case R.id.device_id_tx:
                QRActivity.startQRActivityForResult(this, QR_REQUEST_CODE, 270);
                break;
            case R.id.upload_pictures:
            case R.id.device_img:
                startCamera();
                break;
            case R.id.agree_img:
                // Flips agreement on each tap and keeps the commit button in step with it: agreed
                // shows choice2 and enables the button, not agreed shows choice and disables it.
                if (agreement) {
                    mAgreeImg.setImageResource(R.drawable.choice);
                    agreement = agreement ? false : true;
                    mUnbundleCommitBtn.setEnabled(false);
                    mUnbundleCommitBtn.setBackgroundResource(R.color.background_common);
                } else {
                    mAgreeImg.setImageResource(R.drawable.choice2);
                    agreement = agreement ? false : true;
                    mUnbundleCommitBtn.setEnabled(true);
                    mUnbundleCommitBtn.setBackgroundResource(R.drawable.login_bt);
                }

                break;
            case R.id.unbundle_commit_btn:
                submit();
                break;
        }
    }

    private void startCamera() {
        String mFilePath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH);
        // The name is fixed, so every capture targets the same path in that folder.
        file = new File(mFilePath, "qr_device.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: email, then name, then scan
     * done (qr_device_ll hidden), then photo taken (upload_pictures hidden). A missing or
     * non-regular file returns with no message and no dialog.
     */
    private void submit() {
        email = mEmailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.mail_null));
            return;
        }
        String userName = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.account_null));
            return;
        }
        if (mQrDeviceLl.getVisibility() == View.VISIBLE) {
            ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.qr_device));
            return;
        }
        if (mUploadPictures.getVisibility() == View.VISIBLE) {
            ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.add_pic));
            return;
        }
        if (null == file || !file.isFile()) {
            return;
        }
        // action closes the dialog opened here after a failure, after an empty URI, or after the
        // second step succeeds.
        showProgressDialog();
        SendSuggManager.getinstance().singlePic(file);
    }

    @Override
    public void action(String action, Intent intent, final BroadcastReceiver broadcastReceive) {
        super.action(action, intent, broadcastReceive);
        // A missing result key gives -1, which lands in default, so that broadcast changes
        // nothing.
        int resultKey = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        switch (resultKey) {
            case 200:
                // This is the first step of the chain: the uploaded photo's URI, the scanned ID
                // and the email from submit start the unbundle call, whose own broadcast is the
                // second action below. The dialog stays open between the two steps.
                if (action.equals("com.pellarel.freeip.singlePic")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    String picUri = (String) bundle.getSerializable("responseDatakey");
                    if (!TextUtils.isEmpty(picUri)) {
                        String deviceID = mDeviceIdTx.getText().toString().trim();
                        SendSuggManager.getinstance().unbundlerDevice(deviceID, email, picUri);
                    } else {
                        // An empty URI only closes the dialog; the form stays as it is and the
                        // user can submit again.
                        dismissProgressDialog();
                    }
                } else if (action.equals("com.pellarel.freeip.actionforinutingdevice")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.apply_info));
                    finish();
                }

                break;
            case 401: {
                dismissProgressDialog();
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                String errmsg = (String) bundle.getSerializable("responseDatakey");
                ToastUtils.ToastMessage(UnBundleApplyActivity.this, errmsg);
                // Showing upload_pictures again makes submit refuse until a new photo is taken;
                // the 601 case below does the same.
                mUploadPictures.setVisibility(View.VISIBLE);
                mDeviceImg.setVisibility(View.GONE);
                break;
            }
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.system_error));
                mUploadPictures.setVisibility(View.VISIBLE);
                mDeviceImg.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or capture leaves every view and field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == QR_REQUEST_CODE) {
                // A null result keeps qr_device_ll visible, so submit still reports the scan as
                // missing.
                String result = data.getStringExtra("scan_result");
                if (result == null) {
                    ToastUtils.ToastMessage(UnBundleApplyActivity.this, getString(R.string.qr_failure));
                } else {
                    mQrDeviceLl.setVisibility(View.GONE);
                    mDeviceIdTx.setText(result);
                }

            } else if (CAPTURE_IMAGE_REQUEST_CODE == requestCode) {
                // Relies on file being set by startCamera, or restored in onCreate if the screen
                // was recreated.
                LogUtil.d("filePath=======", file.getAbsolutePath());
                // Caching is turned off because every capture uses the same file path; otherwise
                // Glide could show the earlier photo cached for that path.
                Glide.with(this).load(file).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mDeviceImg);
                mUploadPictures.setVisibility(View.GONE);
                mDeviceImg.setVisibility(View.VISIBLE);
            }
        }

    }

}
