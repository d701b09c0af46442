/*
 * Gives pages the same broadcast and progress-dialog handling as BaseActivity, with the receiver
 * tied to the host Activity. The receiver is registered in onCreate and removed in onDestroy, so
 * it stays active across onShow/onHide and across any recreation of the page's view. showFragment
 * passes page switches to the host when the host is MainActivity.
 */
package com.xc.hdscreen.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.dialog.ProcessDialog;

import java.util.List;

/**
 * Base of the app's pages: receives the broadcasts named by getActions() while it exists and
 * hands each to action(), shows the progress dialog, and is told by its host when it is shown
 * or hidden (onShow/onHide).
 */
public class BaseFragment extends Fragment {
    private BroadcastReceiver receiver;
    private ProcessDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host Activity, so the fragment must already be
        // attached when onCreate runs. getActions() is read at that moment and only then.
        receiver = BaseActivity.register(getActivity(), getActions(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                action(intent.getAction(), intent, this);
            }
        });
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        if (receiver != null) {
            // The receiver is unregistered through the host, the same context it was registered
            // on.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    public List<String> getActions() {
        return null;
    }

    public void action(String action, Intent intent, BroadcastReceiver receiver) {
    }

    /** Called by the host when this page is shown again. */
    public void onShow() {
    }

    /** Called by the host when another page replaces this one. */
    public void onHide() {
    }

    /**
     * Asks the main screen to show the page with this tag.
     */
    public void showFragment(String tag) {
        Activity ac = getActivity();
        // When hosted by anything other than MainActivity, the request is silently ignored.
        if (ac instanceof MainActivity) {
            ((MainActivity) ac).showFragment(tag);
        }
    }

    /**
     * Overridden by pages that must not follow rotation themselves.
     */
    public boolean shouldScreenChangeListener() {
        return true;
    }

    public void showProgressDialog() {
        // Without a host Activity there is no window to show the dialog in, so the call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProcessDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A dialog that is already visible is left as it is, so repeated calls leave a single
        // dialog.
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
