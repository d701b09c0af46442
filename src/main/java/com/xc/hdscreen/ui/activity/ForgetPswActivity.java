/*
 * Collects the account email, checks it against a pattern and asks AccountManager to send a
 * verification code to it. The server reply comes back through action() for the single action
 * string in getActions(). On success it opens FindPswLastActivity with that email and closes
 * itself, so the user cannot go back to this step. Failures show a server or system message and
 * leave the screen open for another try.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ForgetPswActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView imageView;
    private EditText input_name;
    private AccountManager accountManager;
    /**
     * Holds the address from the latest checkmail() call so action() can forward it once the send
     * succeeds.
     */
    private String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        findViews();
        accountManager = AccountManager.getInstance();
        LogUtil.debugLog("##ForgetPswActivity accountManager==" + accountManager);
        getActions();
    }

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.forget_title_first);
        imageView = (ImageView) findViewById(R.id.tx);
        input_name = (EditText) findViewById(R.id.input_email_find);
        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.next);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPswActivity.this.finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测邮箱
                checkmail();
            }
        });
    }

    /**
     * Empty input refocuses the field; a malformed address shows an error; only a match sends the
     * request and shows the progress dialog.
     */
    public void checkmail() {
        mail = input_name.getText().toString().trim();

        if (TextUtils.isEmpty(mail)) {
            ToastUtils.ToastMessage(this, getString(R.string.mail_null));
            input_name.requestFocus();
        } else {
            // The local part allows letters, digits, underscore, hyphen and dot. After @ it needs
            // either dot-ended labels or a bracketed dotted-number prefix, then two or more
            // letters or one to three digits, with an optional closing bracket. A domain with no
            // dot before its last part fails.
            String mailpattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
            if (mail.matches(mailpattern)) {
                /**
                 * 发送邮件！！！
                 * */
                if (accountManager != null) {
                    showProgressDialog();
                    accountManager.sendEmail(mail);
                }
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.mail_error));
            }
        }
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("com.pellarel.freeip.geBackPasswordCheckEmail");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        LogUtil.debugLog("##ForgetPswActivity action start...");
        // A missing result gives -1, which matches no case, so the progress dialog stays up.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        switch (result) {

            case 200:
                //先显示完全输入验证码的界面
                dismissProgressDialog();
                if (action.equals("com.pellarel.freeip.geBackPasswordCheckEmail")) {
                    // The email passes forward so the next screen can show it and use it to resend
                    // and reset.
                    Action.startFindPswLastActivity(this, mail);
                    finish();
                }
                break;
            case 401:
                dismissProgressDialog();
                if (action.equals("com.pellarel.freeip.geBackPasswordCheckEmail")) {
                    // The server message sits in a nested bundle under the same key name as the
                    // bundle itself.
                    String string = (String) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey");
                    LogUtil.debugLog("##ForgetPswActivity actionResponseFailure string=== " + string);
                    ToastUtils.ToastMessage(this, string);
                    dismissProgressDialog();

                }
                break;
            // A system failure shows a generic error rather than a server message.
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }
    }
}
