/*
 * Grid screen that lists demo devices. onCreateView inflates the layout, creates the handler and
 * starts a background thread. That thread posts an empty parameter map to the demo device list
 * endpoint, and the callback turns the response or error into a Message for MyHandler. On the main
 * looper, MyHandler parses the JSON into DemoInfo items and sets a new adapter, or shows a toast
 * when the request fails. onResume starts the same runnable again, so the first display sends the
 * request twice and may set the adapter twice.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.xc.hdscreen.ui.adapter.DemoAdapter;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.DemoInfo;
import com.pellarel.perfect.context.PfContext;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.pellarel.perfect.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;
import com.ru.carcam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 演示设备列表 fragment
 */
public class DemoFragment extends BaseFragment implements
	OnItemClickListener {
    /**
     * Message codes read only by MyHandler's switch.
     */
    private final static int GET_INFO_OK = 50;
    private final static int GET_INFO_ERROR = 51;

    public static final String userName = "demo.viewer@mail.example";
    /**
     * A separate field from the private prodialog in BaseFragment. The inherited showProgress and
     * DismissPro act on the base dialog, not on this one.
     */
    private Dialog prodialog;
    private GridView gridview;

    private MainActivity context;

    private DemoAdapter demoAdapter;

    private List<DemoInfo> demoInfos;

    private GetDemoInfoRunnable getDemoInfoRunnable;

    private MyHandler handler;

    /**
     * 当前fragment被附加到MainActivity时调用
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
	// Throws ClassCastException if the host is not a MainActivity. context is set before
	// super.onAttach, which stores the activity in the base class as well.
	this.context = (MainActivity) activity;
	super.onAttach(activity);
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inrfater, ViewGroup viewGroup,
	    Bundle savedInstanceState) {
	// Inflating with a null parent means the root view's layout params are not resolved against a
	// container; the SuppressLint annotation silences the lint warning for this.
	View view = inrfater.inflate(R.layout.demo_fragment_layout, null);
	// The handler must exist before the thread starts, because the callback sends to it. initView
	// then replaces it, and since onCreateView runs on the main thread both handlers use the main
	// looper.
	handler = new MyHandler(context.getMainLooper());
	initView(view);
	initListener();
	// 开启线程获取Demo信息
	getDemoInfoRunnable = new GetDemoInfoRunnable();
	// The request runs off the main thread, and the views are touched only later through the
	// handler.
	new Thread(getDemoInfoRunnable).start();
	return view;
    }

    public void closeAllVideo() {

    }

    public void startVideo(List<ChooseItem> tempList) {

    }

    private String getStringResouce(int resId) {
	return context.getString(resId);
    }

    private void initListener() {
	prodialog = ShowDialog.getDialog(context, R.style.dialog,
		R.layout.dialog_layout);
	prodialog.setCanceledOnTouchOutside(false);
	// 监听点击事件
	gridview.setOnItemClickListener(this);
    }

    private void initView(View view) {
	gridview = (GridView) view.findViewById(R.id.demodevice);
	handler = new MyHandler(Looper.myLooper());
    }

    @Override
    public void onResume() {
	// Forces portrait every time the fragment resumes.
	context.setRequestedOrientation(
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	System.out.println("demo fragment onResume....................");

	// Null only before onCreateView has run, so a resume without a created view starts no request.
	if (null != getDemoInfoRunnable) {
	    new Thread(getDemoInfoRunnable).start();
	}
	super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	switch (newConfig.orientation) {
	case Configuration.ORIENTATION_LANDSCAPE:
	    break;
	case Configuration.ORIENTATION_PORTRAIT:
	    break;
	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	switch (parent.getId()) {
	default:
	    break;
	}
    }

    /**
     * 开启线程获取Demo信息
     */
    class GetDemoInfoRunnable implements Runnable {

	@Override
	public void run() {
	    Map<String, String> map = new HashMap<String, String>();
	    HttpInferaceFactory.getPostResponse(
		    PfContext.actionGetDemoDeviceParamsUrl, map,
		    new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
			    System.out.println(
				    "httpresponse fg = " + response);
			    // Message.obtain takes a message from the shared pool instead of allocating a new
			    // one.
			    Message msg = Message.obtain();
			    msg.what = GET_INFO_OK;
			    msg.obj = response;
			    handler.sendMessage(msg);

			}

			@Override
			public void responseError(int errorCode) {
			    System.out.println(
				    "httpresponse fg errorCode = " + errorCode);
			    Message msg = Message.obtain();
			    msg.what = GET_INFO_ERROR;
			    handler.sendMessage(msg);

			}
		    });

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
	    case GET_INFO_OK:
		String json = (String) msg.obj;
		// An empty response, or a parse result of null, leaves the current adapter in place. Each
		// successful parse builds a new adapter over the new list.
		if (!TextUtils.isEmpty(json)) {
		    demoInfos = DemoInfo.parse(json);
		    if (null != demoInfos) {
			demoAdapter = new DemoAdapter(context, demoInfos);
			gridview.setAdapter(demoAdapter);
		    }
		}
		break;

	    case GET_INFO_ERROR:
		// The toast shows a string resource looked up through the host activity.
		ToastUtils.ToastMessage(context, getStringResouce(R.string.intent_or_web));
		break;

	    default:
		break;
	    }
	}

    }

}
