/*
 * Gives each screen a shared life cycle. On creation it joins MyApplication's activity list and
 * registers one receiver for the actions its getActions() returns. Each matching broadcast goes to
 * action(). On destruction it undoes all of this in the reverse order and closes the progress
 * dialog, which is created lazily and reused.
 */
package com.xc.hdscreen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.xc.hdscreen.ui.dialog.ProcessDialog;

import java.util.List;

/**
 * Base of the app's screens: keeps the screen in MyApplication's activity list, receives the
 * broadcasts named by getActions() for as long as it lives and hands each to action(), and shows
 * the shared progress dialog.
 */
public class BaseActivity extends FragmentActivity {
    private BroadcastReceiver receiver;
    private ProcessDialog progressDialog;

    /**
     * Colours the status bar (0 = transparent). May be called before super.onCreate.
     */
    public void setStatusColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set from Lollipop on, so older versions keep their
            // default bar.
            getWindow().setStatusBarColor(colorRes == 0 ? Color.TRANSPARENT : getResources().getColor(colorRes));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with the application is skipped while MyApplication.application is null,
        // and onDestroy applies the same check before removing the screen.
        if (MyApplication.application != null) {
            MyApplication.application.addActivity(this);
        }
        // getActions() is called inside super.onCreate, so a subclass must return its list without
        // relying on fields it sets after calling super.onCreate.
        receiver = register(this, getActions(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onReceive runs on the main thread, because the receiver is registered without a
                // Handler, so action() may touch views directly.
                action(intent.getAction(), intent, this);
            }
        });
    }

    /**
     * BaseFragment uses this too. It builds one filter holding every action and registers the
     * receiver on ctx. When there are no actions it returns null and registers nothing, which
     * tells onDestroy to skip unregistering.
     */
    static BroadcastReceiver register(Context ctx, List<String> actions, BroadcastReceiver receiver) {
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        ctx.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed first so that its window is not left attached to an Activity that
        // is being destroyed.
        dismissProgressDialog();
        // Unregistering stops the receiver from outliving the screen. Setting the field to null
        // keeps a second call from unregistering twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (MyApplication.application != null) {
            MyApplication.application.destoryActivity(this);
        }
        super.onDestroy();
    }

    /**
     * @return the broadcast actions this screen handles in action(); none by default
     */
    public List<String> getActions() {
        return null;
    }

    public void action(String action, Intent intent, BroadcastReceiver receiver) {
    }

    public void showProgressDialog() {
        // A finishing Activity must not open a new window, so the call does nothing then.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProcessDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // show() is skipped while the dialog is already visible. Repeated calls therefore do not
        // nest, and a single dismissProgressDialog() closes it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
