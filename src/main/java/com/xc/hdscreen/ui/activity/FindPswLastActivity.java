/*
 * Drives the final step of password recovery: the user enters a new password twice plus the
 * emailed verification code for the address passed in the "email" extra. A resend label counts
 * down from 60 seconds, with timer ticks handed to a main-thread Handler. The label becomes
 * clickable again only when the count reaches zero. The title-bar right text validates input and
 * asks AccountManager to change the password. Server replies arrive in action() for the two action
 * strings listed by getActions(): a successful reset closes the screen, and a successful resend
 * restarts the countdown.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindPswLastActivity extends BaseActivity {

    private TitleView titleView;
    private EditText input_new_psw, input_sure_psw, input_code;
    private String email;
    private Context context;
    private AccountManager accountManager;
    private TextView name_mail, time_tv;
    /**
     * Replaced by each dealTimer() call; onDestroy and the zero tick cancel only the one currently
     * stored here.
     */
    private Timer timer;
    /**
     * Seconds left before resending is allowed; a successful resend sets it back to 60.
     */
    private int time_start = 60;
    /**
     * Message code the timer posts and the Handler checks, so other messages are ignored.
     */
    private int Time_tip = 8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        context = this;
        findViews();
        accountManager = AccountManager.getInstance();

    }

    public void findViews() {
        email = getIntent().getStringExtra("email");
        LogUtil.debugLog("##FindPswLast  email===" + email);
        titleView = (TitleView) findViewById(R.id.findpsw_title);
        input_new_psw = (EditText) findViewById(R.id.input_new_psw);
        input_sure_psw = (EditText) findViewById(R.id.input_sure_psw);
        input_code = (EditText) findViewById(R.id.input_yzm);

        time_tv = (TextView) findViewById(R.id.time_tv);
        name_mail = (TextView) findViewById(R.id.name_mail);
        name_mail.setText(email);

        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.finish);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPswLastActivity.this.finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckData();
            }
        });
        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要再次发送请求
                showProgressDialog();
                LogUtil.debugLog("##FindPswLastActivity time_tv onclick....");
                accountManager.sendEmail(email);
                //清理验证码输入框
                input_code.getText().clear();
            }
        });

        // The countdown starts at once because ForgetPswActivity opens this screen only after the
        // code email was sent; resending waits for its end, as after a resend.
        time_tv.setEnabled(false);
        dealTimer();

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so the Handler no longer updates the label after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * Checks run in order and stop at the first failure: both passwords filled, then equal, then
     * at least 6 characters, then code filled. Only then is the change request sent, with the
     * dialog closed later in action().
     */
    public void CheckData() {
        String psw1 = input_new_psw.getText().toString().trim();
        String psw2 = input_sure_psw.getText().toString().trim();
        String code = input_code.getText().toString().trim();

        if (TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
        } else {
            if (!psw1.equals(psw2)) {
                ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
            } else {
                // Values are trimmed first, so " 12345 " counts as 5 characters; a short password
                // clears both fields so the user retypes them.
                if (psw1.length() < 6 || psw2.length() < 6) {
                    ToastUtils.ToastMessage(this, getString(R.string.psw_short));
                    input_new_psw.getText().clear();
                    input_sure_psw.getText().clear();
                } else {
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
                    } else {
                        //请求修改密码
                        showProgressDialog();
                        LogUtil.debugLog("changepsw start....");
                        accountManager.changePwdAction(code, email, psw2);
                    }

                }
            }
        }
    }


    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("com.pellarel.freeip.resetPassword");
        list.add("com.pellarel.freeip.geBackPasswordCheckEmail");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        LogUtil.debugLog("##FindPswLastActivity action+++");
        //请求完成就将弹框关闭
        dismissProgressDialog();
        String string;
        Bundle bundle;
        // A missing result gives -1, which matches no case, so only the dialog is dismissed.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        switch (result) {
            case 200:
                if (action.equals("com.pellarel.freeip.resetPassword")) {
                    bundle = intent.getBundleExtra("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action bundle===" + bundle);
                    if (bundle != null) {
                        string = (String) bundle.getSerializable("responseDatakey");
                        LogUtil.debugLog("FindPswLastActivity action string===" + string);
                        ToastUtils.ToastMessage(this, string);
                    }
                    // The screen closes after a successful reset even when no message bundle came
                    // back.
                    finish();
                }
                //成功之后刷新倒计时
                else if (action.equals("com.pellarel.freeip.geBackPasswordCheckEmail")) {
                    bundle = intent.getBundleExtra("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action bundle===" + bundle);
                    if (bundle != null) {
                        string = (String) bundle.getSerializable("responseDatakey");
                        LogUtil.debugLog("FindPswLastActivity action string===" + string);
                        ToastUtils.ToastMessage(this, string);
                        // The countdown restarts only when the reply carries a message bundle;
                        // otherwise the label stays clickable.
                        time_start=60;
                        time_tv.setEnabled(false);
                        dealTimer();

                    }
                }

                break;
            // A rejected code shows the server message, or a local error text if there is none,
            // and clears the code field for a new try.
            case 401:
                bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    string = (String) bundle.getSerializable("responseDatakey");
                    LogUtil.debugLog("FindPswLastActivity action string===" + string);
                    ToastUtils.ToastMessage(this, string);
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.code_error));
                }
                input_code.getText().clear();
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }
    }

    /**
     * Yields text only for 1 to 59 seconds. At 0 (and 60 or more) it returns an empty string, so
     * the label is blank until the next tick shows the resend text.
     */
    public String timeTostr(int time) {
        String str = "";
        if (time > 0 && time < 60) {
            str = String.format(getString(R.string.resend_time), time);
        }
        return str;
    }

    /**
     * Ticks start at once and repeat every 1000 ms, so the first tick shows 59 immediately.
     */
    public void dealTimer() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so it only posts a message and
                // leaves view updates to the Handler.
                handler.sendEmptyMessage(Time_tip);
            }
        }, 0, 1000);

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. Example: the 60th tick drops the count from 1 to 0 and blanks the label. The 61st
     * tick cancels the timer and shows the resend text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Time_tip) {
                if (time_start == 0) {
                    // Once the count hits zero the timer is cancelled before enabling the label,
                    // so a resend's new timer never runs alongside it.
                    timer.cancel();

                    time_tv.setEnabled(true);
                    time_tv.setText(getString(R.string.re_send));

                } else {
                    time_start--;
                    time_tv.setText(timeTostr(time_start));
                }

            }
        }
    };


}
