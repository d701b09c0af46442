/*
 * Shows either a login form or the signed-in user's profile, depending on whether the launching
 * intent carries an email. Requests go through AccountManager and UserControllerManager, and their
 * answers come back as the broadcasts listed in getActions. action then chains a login into a
 * profile fetch. Depending on which layout is visible, it either closes the screen or refreshes
 * the shown profile from the UserInfo stored in StringCache.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's screen, opened from the menu header with the signed-in email ("" when logged out).
 * Logged out it is the login form, with the way to the password reset; logged in it shows the
 * account's profile. A login loads the profile and then closes the screen.
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
    private EditText userEt;
    private EditText pwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        TitleView title = (TitleView) findViewById(R.id.mine_title);
        title.setTitle(R.string.mine);
        title.setLeftButtonOnClickListener(this);
        userEt = (EditText) findViewById(R.id.login_user);
        pwdEt = (EditText) findViewById(R.id.login_pwd);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        // A missing email and an empty one both count as logged out.
        boolean loggedIn = !TextUtils.isEmpty(getIntent().getStringExtra("email"));
        findViewById(R.id.login_layout).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.info_layout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // The cached profile is shown first and then refreshed from the server; action redraws
            // it when the reply arrives.
            showInfo();
            showProgressDialog();
            UserControllerManager.getInstance().getUserInfoaction();
        }
    }

    private void showInfo() {
        // Reads the profile that the info request left in StringCache under userInfo; when nothing
        // is cached, the fields keep their layout defaults.
        UserInfo info = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
        if (info != null) {
            ((TextView) findViewById(R.id.info_email)).setText(info.getEmail());
            ((TextView) findViewById(R.id.info_nickname)).setText(info.getSubName());
            ((TextView) findViewById(R.id.info_real_name)).setText(info.getRealName());
            ((TextView) findViewById(R.id.info_phone)).setText(info.getPhoneNumber());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                showProgressDialog();
                // The user name is trimmed, but the password is sent untouched, so spaces in it
                // still count.
                AccountManager.getInstance().loginAction(userEt.getText().toString().trim(), pwdEt.getText().toString());
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, ForgetPswActivity.class));
                break;
            // Only the title's back button reaches here, since the other two ids are handled
            // above, so it closes the screen.
            default:
                finish();
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("com.pellarel.freeip.loginaction");
        list.add("com.pellarel.freeip.getuserinfoaction");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        // After a successful login the profile is fetched next, and the progress dialog stays up
        // for that second request.
        if (result == 200) {
            if (action.equals("com.pellarel.freeip.loginaction")) {
                UserControllerManager.getInstance().getUserInfoaction();
            } else if (findViewById(R.id.login_layout).getVisibility() == View.VISIBLE) {
                dismissProgressDialog();
                finish();
            } else {
                dismissProgressDialog();
                showInfo();
            }
            return;
        }
        dismissProgressDialog();
        if (result == 401) {
            ToastUtils.ToastMessage(this, (String) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey"));
        } else if (result == 701) {
            ToastUtils.ToastMessage(this, getString(R.string.login_empty));
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.system_error));
        }
    }
}
