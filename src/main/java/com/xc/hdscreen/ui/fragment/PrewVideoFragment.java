/*
 * Runs the live video preview over a grid of 1, 4, 9 or 16 screens held by the
 * FrameLayoutScreenView field scview. onCreateView calls initView to bind the toolbar. With a
 * device in the arguments, it then restores a single-device session from StringCache; otherwise it
 * starts the general grid. Toolbar clicks in onClick are passed to scview. scview reports back
 * through the ChooseScreenChangedListener callbacks and broadcast actions, which redraw the mute,
 * record, close and close-all buttons from its state. A Timer-driven countdown dialog, updated
 * through MyHandler on the main looper, closes every screen when it reaches zero, and orientation
 * changes swap the chrome and resize scview.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView.ChooseScreenChangedListener;
import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.CommomDialog;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.hdscreen.view.MyHorizontalScrollView.IScrollStateListener;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every toolbar button and for the account dialog's complete
 * button, and as scview's listener for selection, layout, failure and paging changes.
 */
public class PrewVideoFragment extends BaseFragment implements
		OnClickListener, ChooseScreenChangedListener {

	/**
	 * Minimum gap in milliseconds between accepted layout-switch and close clicks. With
	 * intervalTime at 10000, a click at 10800 is dropped because 11000 is not below 10800, while a
	 * click at 11001 passes.
	 */
	private static final int TIME_INTERVAL = 1000;

	private TextView oneScreen;
	private TextView fourScreen;
	private TextView nineScreen;
	private TextView sixteenScreen;
	private TextView flunt;

	private TextView videoPrew;
	private TextView screenPrew;
	private TextView mutePrew;
	private TextView ptzPrew;
	private TextView closePrew;
	private TextView closeAllPrew;
	private LinearLayout bottomView;
	private EqupInfo info;

	private PopupWindow popupWindow;
	private FrameLayoutScreenView scview;
	/**
	 * Time of the last accepted throttled click; it starts at 0, so the first click always passes
	 * the TIME_INTERVAL check.
	 */
	private long intervalTime;
	private MyHorizontalScrollView scroller;
	/**
	 * leftArrow and rightArrow hold the navigation arrows' visibility, saved when a scroll starts
	 * and restored when it ends.
	 */
	private boolean leftArrow = false;
	private boolean rightArrow = false;
	private TitleView titleView;
	private View topView;
	private View bottom_View;
	/**
	 * LayoutParams taken from videoPrew and set on all six action buttons, so one object sizes
	 * them all; showResolution copies it as a template and skips that step while it is still null.
	 */
	private ViewGroup.LayoutParams lp;
	private int width;
	private int height;
	private TextView page;
	/**
	 * The first onScrollDown only reveals the right arrow; afterwards the saved arrow state is
	 * restored.
	 */
	private boolean isFirst = true;
	/**
	 * Shared by the record and snapshot buttons, so a press of either blocks both for one second.
	 */
	private long lastTime = 0;
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
	private View yao_yao;
	private TextView yaoyiyao_result;
	/**
	 * Message code that MyHandler treats as the end of a device search.
	 */
	private static final int SEARCHOVER = 20170328;
	/**
	 * Its size is the device count that searchStatus shows and that MyHandler tests for an empty
	 * result.
	 */
	private List<LocalDevice> searchs = new ArrayList<>();
	/**
	 * Bound to the main looper, so handleMessage and posted runnables run on the UI thread
	 * whichever thread sends them.
	 */
	private MyHandler handler = new MyHandler(Looper.getMainLooper());

	@SuppressWarnings("deprecation")
	private void searchStatus(boolean isSearch) {
		// true shows the found-device count and hides yao_yao; false clears and hides the result
		// text and shows yao_yao again.
		if (isSearch) {
			yaoyiyao_result.setText(getString(R.string.find_num_dev,
					searchs.size()));
			yaoyiyao_result.setVisibility(View.VISIBLE);
			yao_yao.setVisibility(View.GONE);
		} else {
			yaoyiyao_result.setText("");
			yaoyiyao_result.setVisibility(View.GONE);
			yao_yao.setVisibility(View.VISIBLE);

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.prew_fg_layout, null);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Screen width in pixels, read once here and used by setViewWidth to give each toolbar
		// button a fifth of it; it is not re-read on rotation.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		titleView = (TitleView) v.findViewById(R.id.title);
		titleView.setTitle(R.string.prew_video);
		titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		titleView.setRightImg(R.drawable.icon_index_help_3x);
		topView = v.findViewById(R.id.topView);
		bottom_View = v.findViewById(R.id.bottomView);

		titleView.setRightImgVisibility(View.INVISIBLE);

		// Default left button opens the side menu, but only when the host is MainActivity;
		// single-device mode replaces it with a finish action below.
		titleView.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity ac = getActivity();
				if (ac != null && ac instanceof MainActivity) {
					MainActivity main = (MainActivity) ac;
					main.openMenu();
				}
			}
		});
		// initView must run first because it assigns the TextViews and scview that screenTextNum
		// touches; the four-screen layout is then the default.
		initView(v);
		screenTextNum(4);
		// Arguments mark single-device mode. The StringCache keys mpage, mScreenPosition,
		// mscreenNum and configsplay hold the grid state saved by the switch button below, and -1
		// means nothing was saved.
		Bundle args = getArguments();
		if (args != null) {
			info = (EqupInfo) args.getSerializable("sndevice");
			int page = -1;
			if (StringCache.getInstance().getBusinessDate("mpage") != null) {
				page = (int) StringCache.getInstance().getBusinessDate("mpage");
			}
			int mScreenPosition = -1;
			if (StringCache.getInstance().getBusinessDate("mScreenPosition") != null) {
				mScreenPosition = (int) StringCache.getInstance()
						.getBusinessDate("mScreenPosition");
			}
			int screenNum = -1;
			if (StringCache.getInstance().getBusinessDate("mscreenNum") != null) {
				screenNum = (int) StringCache.getInstance().getBusinessDate(
						"mscreenNum");
			}
			Map<Integer, PlayerConfig> configs = null;
			if (StringCache.getInstance().getBusinessDate("configsplay") != null) {
				configs = (Map<Integer, PlayerConfig>) StringCache
						.getInstance().getBusinessDate("configsplay");
			}
			// Without an EqupInfo under sndevice, arguments leave the grid unconfigured and
			// reConnect is never called.
			if (info != null) {
				titleView.setTitle(info.getEqupId());
				titleView.setTitleLeftDrawable(R.drawable.icon_back_3x);
				titleView.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity ac = getActivity();
						if (ac != null) {
							ac.finish();
						}
					}
				});
				// Non-local devices get a right button that saves the grid and moves the host
				// SNLoginActivity to the playback fragment.
				if (!info.isLocalePlayer()) {
					titleView.setRightImg(R.drawable.icon_switch_3x);
					titleView.setRightOnClickListener(new OnClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {
							Activity ac = getActivity();
							if (ac != null && ac instanceof SNLoginActivity) {
								// The screen position, size, page and player configs are saved
								// before closeAllScreen, so a later onCreateView can rebuild the
								// same grid from StringCache.
								if (scview != null) {
									StringCache
											.getInstance()
											.saveBusinessDate(
													"mScreenPosition",
													scview.getmScreenPosition());

									StringCache.getInstance()
											.saveBusinessDate("mscreenNum",
													scview.getScreenSize());

									StringCache.getInstance().saveBusinessDate(
											"mpage", scview.getmPage());

									StringCache.getInstance().saveBusinessDate(
											"configsplay",
											scview.getmPlayerConfigs());
								}

								if (scview != null) {
									scview.closeAllScreen();
								}
								// The playback fragment is shown 300 ms after the screens are
								// closed, not at once.
								if (handler != null) {
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											((SNLoginActivity) ac)
													.showFg("play_back_fg_tag");
										}
									}, 300);
								} else {
									((SNLoginActivity) ac)
											.showFg("play_back_fg_tag");
								}
							}
						}
					});

				} else {
					titleView.setRightImgVisibility(View.GONE);
				}
				// Single-device mode passes 5 to setAddImgResourceType; the grid branch passes 1.
				scview.setAddImgResourceType(5);
				// The model string is parsed as an integer, and a value below 2000 forces one
				// screen; for example, 1080 forces one screen and 2100 keeps the saved count. A
				// non-numeric model throws, which is printed and leaves the layout unchanged.
				try {
					int moduel = Integer.parseInt(info.getEquoModle());
					if (moduel < 2000) {
						screenNum = 1;
						scview.switchScreen(1);
						screenTextNum(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Since screenNum was overwritten with 1 above, a saved count of 4 cannot undo the
				// single-screen rule; values other than 1, 4, 9 or 16, including -1, are ignored.
				if (screenNum == 1 || screenNum == 4 || screenNum == 9
						|| screenNum == 16) {
					scview.switchScreen(screenNum);
					screenTextNum(screenNum);
				}
				// Page and position are applied only when above zero, so both 0 and the -1 default
				// leave scview's own values.
				if (page > 0) {
					scview.setmPage(page);
				}
				if (mScreenPosition > 0) {
					scview.setmScreenPosition(mScreenPosition);
				}
				scview.setInfo(info);
				// Each saved PlayerConfig gets setPlayback(false) before being handed back; with
				// nothing saved, scview is put in snMode instead.
				if (configs != null) {
					for (Map.Entry<Integer, PlayerConfig> e : configs.entrySet()) {
						e.getValue().setPlayback(false);
					}
					scview.setmPlayerConfigs(configs);
				} else {
					scview.snMode();
				}
				// reConnect is called last, after layout, page, position, info and configs have
				// all been set.
				scview.reConnect();

			}

		} else {
			// Grid mode created in landscape hides the title and bottom bar and stretches scview
			// to full height, like the landscape branch of onConfigurationChanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				titleView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				if (scview != null) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
							.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.setMargins(0, 0, 0, 0);
					scview.setLayoutParams(lp);
				}
			}
			page.setVisibility(View.VISIBLE);
			scview.setAddImgResourceType(1);
			screenTextNum(4);
			sensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
			vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			scview.reConnect();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scview != null) {
			scview.setShowNoSupportToast(false);
			scview.setPreView(true);

			if (isClickHome) {
				scview.reConnect();
			}
		}
		isClickHome = false;
	}

	@Override
	public boolean shouldScreenChangeListener() {
		return false;
	}

	/**
	 * Binds the views, then closes everything on scview and registers this fragment as its
	 * listener before any playback starts; it also builds the countdown dialog.
	 */
	private void initView(View v) {
		oneScreen = (TextView) v.findViewById(R.id.one_screen);
		fourScreen = (TextView) v.findViewById(R.id.four_screen);
		nineScreen = (TextView) v.findViewById(R.id.nine_screen);
		sixteenScreen = (TextView) v.findViewById(R.id.sixteen_screen);
		flunt = (TextView) v.findViewById(R.id.flunt);
		videoPrew = (TextView) v.findViewById(R.id.video_prew);
		screenPrew = (TextView) v.findViewById(R.id.screen_prew);
		mutePrew = (TextView) v.findViewById(R.id.mute_prew);
		ptzPrew = (TextView) v.findViewById(R.id.ptz_prew);
		closePrew = (TextView) v.findViewById(R.id.close_prew);
		closeAllPrew = (TextView) v.findViewById(R.id.close_all_prew);
		scview = (FrameLayoutScreenView) v.findViewById(R.id.screen_frame);
		bottomView = (LinearLayout) v.findViewById(R.id.bottom_view);
		scroller = (MyHorizontalScrollView) v.findViewById(R.id.scroller);
		page = (TextView) v.findViewById(R.id.page);
		scview.closeAll();
		scview.setChooseScreenChangedListener(this);
		scview.setNativeHandler();
		scview.setShowNoSupportToast(false);
		scview.setPreView(true);
		// Relies on width, which onCreateView sets before calling initView.
		setViewWidth();

		oneScreen.setOnClickListener(this);
		fourScreen.setOnClickListener(this);
		nineScreen.setOnClickListener(this);
		sixteenScreen.setOnClickListener(this);
		flunt.setOnClickListener(this);
		videoPrew.setOnClickListener(this);
		screenPrew.setOnClickListener(this);
		mutePrew.setOnClickListener(this);
		ptzPrew.setOnClickListener(this);
		closePrew.setOnClickListener(this);
		closeAllPrew.setOnClickListener(this);

		// Shows and hides the left and right navigation arrows, found in the scroller's parent, as
		// the toolbar reaches or leaves either end.
		scroller.setScrollStateListener(new IScrollStateListener() {

			@Override
			public void onScrollMostRight() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_right).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollMostLeft() {
				((View) scroller.getParent()).findViewById(R.id.navigation_left)
						.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollFromMostLeft() {
				((View) scroller.getParent()).findViewById(R.id.navigation_left)
						.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollFromMostRight() {
				((View) scroller.getParent()).findViewById(
						R.id.navigation_right).setVisibility(View.VISIBLE);
			}

			// Scroll end: the first time, only the right arrow appears; after that, the visibility
			// saved by onScrollUp is restored.
			@Override
			public void onScrollDown() {
				if (isFirst) {
					((View) scroller.getParent()).findViewById(
							R.id.navigation_right).setVisibility(View.VISIBLE);
					isFirst = false;
				} else {

					if (leftArrow) {

						((View) scroller.getParent()).findViewById(
								R.id.navigation_left).setVisibility(
								View.VISIBLE);
					} else {

						((View) scroller.getParent()).findViewById(
								R.id.navigation_left).setVisibility(
								View.INVISIBLE);
					}
					if (rightArrow) {

						((View) scroller.getParent()).findViewById(
								R.id.navigation_right).setVisibility(
								View.VISIBLE);
					} else {

						((View) scroller.getParent()).findViewById(
								R.id.navigation_right).setVisibility(
								View.INVISIBLE);
					}

				}
			}

			// Scroll start: records which arrows were visible, then hides both while the finger
			// moves.
			@Override
			public void onScrollUp() {

				leftArrow = ((View) scroller.getParent()).findViewById(
						R.id.navigation_left).getVisibility() == View.VISIBLE;
				rightArrow = ((View) scroller.getParent()).findViewById(
						R.id.navigation_right).getVisibility() == View.VISIBLE;
				((View) scroller.getParent()).findViewById(R.id.navigation_left)
						.setVisibility(View.INVISIBLE);
				((View) scroller.getParent()).findViewById(
						R.id.navigation_right).setVisibility(View.INVISIBLE);
			}
		});

		// Confirm resets the countdown to 60, closes all screens, stops the timer and dismisses
		// the dialog. Cancel only resets the count and stops the timer, without calling dismiss
		// here.
		dialog = new CommomDialog(getActivity(), R.style.common_dialog,
				new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							times = 60;
							scview.closeAllScreen();
							timer.cancel();
							dialog.dismiss();
						} else {
							times = 60;
							timer.cancel();
						}
					}
				});
	}

	/**
	 * Gives each action button a fifth of the screen width; for a 1080-pixel width that is 216
	 * pixels. The same params object is set on all six buttons.
	 */
	private void setViewWidth() {
		lp = videoPrew.getLayoutParams();
		LogUtil.e("screen=====width", String.valueOf(width));
		lp.width = (width / 5);
		videoPrew.setLayoutParams(lp);
		screenPrew.setLayoutParams(lp);
		mutePrew.setLayoutParams(lp);
		ptzPrew.setLayoutParams(lp);
		closePrew.setLayoutParams(lp);
		closeAllPrew.setLayoutParams(lp);
	}

	/**
	 * A null list is ignored; otherwise the chosen items go to scview, which plays them.
	 */
	private void startVideo(List<ChooseItem> list) {
		if (list != null) {
			scview.setContentDataAndPlay(list);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.one_screen:
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
					if (info != null) {
						try {
							int moduel = Integer.parseInt(info.getEquoModle());
							if (moduel < 2000) {
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					screenTextNum(1);
					intervalTime = System.currentTimeMillis();
				}

				break;

			case R.id.four_screen:
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
					if (info != null) {
						try {
							int moduel = Integer.parseInt(info.getEquoModle());
							if (moduel < 2000) {
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					screenTextNum(4);
					intervalTime = System.currentTimeMillis();
				}

				break;

			case R.id.nine_screen:
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
					if (info != null) {
						try {
							int moduel = Integer.parseInt(info.getEquoModle());
							if (moduel < 2000) {
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					screenTextNum(9);
					intervalTime = System.currentTimeMillis();
				}

				break;

			case R.id.sixteen_screen:
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {

					if (info != null) {
						try {
							int moduel = Integer.parseInt(info.getEquoModle());
							if (moduel < 2000) {
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					screenTextNum(16);
					intervalTime = System.currentTimeMillis();
				}

				break;

			// Opens the stream menu only while the selected screen plays. For an NVR in a
			// multi-screen layout, it also needs a direct config whose private server differs from
			// its device id; otherwise the click is dropped.
			case R.id.flunt:
				if (scview != null && scview.isChoosePlaying()) {
					PlayerConfig pc = scview.getPlayerConfig();
					if (pc != null) {
						System.out.println("config.getPrivateServer() is "
								+ pc.getPrivateServer() + " config.getDeviceId() is "
								+ pc.getDeviceId());
					}
					if (scview.isNvr()
							&& scview.getScreenSize() != 1) {
						if (pc == null) {
							break;
						} else if (!pc.isDirect()) {
							break;
						} else if (pc.getPrivateServer().equals(pc.getDeviceId())) {
							break;
						}
					}
					flunt.setBackgroundResource(R.drawable.bg_shap);
					showResolution();
				}

				break;
			// The complete button carries the device id as its tag. Empty account or password
			// shows a toast, focuses that field and stops. Otherwise the trimmed values are posted
			// for checking on a worker thread, and the dialog is dismissed at once on the UI
			// thread.
			case R.id.complete:

				if (view.getTag() != null) {
					final String deviceId = (String) view.getTag();
					final String account = changedDeviceAccountDialog.getInputAccount();
					final String password = changedDeviceAccountDialog.getInputPassword();
					if (TextUtils.isEmpty(account)) {
						Toast.makeText(getActivity(),
								R.string.account_is_null, Toast.LENGTH_SHORT)
								.show();
						changedDeviceAccountDialog.requestInputAccountFocus();
						break;
					}
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(getActivity(),
								R.string.password_is_null, Toast.LENGTH_SHORT)
								.show();
						changedDeviceAccountDialog.requestInputPasswordFocus();
						break;
					}
					showProgressDialog();
					final Map<String, String> params = new HashMap<>();
					params.put("device_id", deviceId);
					params.put("local_user", account.trim());
					params.put("local_pwd", password.trim());
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare and Looper.loop keep this worker running a message
							// loop until a callback calls quitSafely on the current looper.
							Looper.prepare();
							// The dialog's player id is read before the request and cleared right
							// after it starts, so the callbacks use this captured copy.
							final int changedID = changedDeviceAccountDialog
									.getID();
							HttpInferaceFactory.getPostResponse("https://ip.service.example/ys_new/index.php?r=as/device/checkDeviceLocalUserPwd",
									params, new HttpInferaceFactory.postCallBack() {
										@Override
										public void responseSuccess(String arg0) {
											getActivity().runOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															dismissProgressDialog();
														}
													});

											if (TextUtils.isEmpty(arg0)) {
												Toast.makeText(
														getActivity(),
														R.string.operateFaile,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												try {
													JSONObject json = new JSONObject(arg0);
													if (json != null) {
														// code 0 applies the new credentials to the scview
														// player with the captured id and reports success;
														// any other code shows the server's msg text.
														if (json.optInt("code") == 0) {
															if (scview != null) {
																scview.changedAccountPassword(
																		changedID,
																		account.trim(),
																		password.trim());
															}
															Toast.makeText(
																	getActivity(),
																	R.string.action_success,
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															String msg = json
																	.optString("msg");
															Toast.makeText(
																	getActivity(),
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(
															getActivity(),
															R.string.operateFaile,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
											Looper.myLooper().quitSafely();
										}

										@Override
										public void responseError(int arg0) {
											getActivity().runOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															dismissProgressDialog();
														}
													});
											Toast.makeText(getActivity(),
													R.string.operateFaile,
													Toast.LENGTH_SHORT).show();
											Looper.myLooper().quitSafely();
										}
									});
							changedDeviceAccountDialog
									.clear();
							Looper.loop();
						}
					}).start();
					changedDeviceAccountDialog.dismiss();
				}
				break;
			case R.id.video_prew:
				if (scview != null && scview.isChoosePlaying()) {
					// One-second debounce through lastTime. recordAction returning 0 shows the
					// recording icon; any other value shows the idle one.
					long cTime = Calendar.getInstance().getTimeInMillis();
					if (cTime - lastTime > 1000) {
						lastTime = cTime;
						int re = scview.recordAction();
						if ( re== 0) {
							videoPrew.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.btn_video_hov3x), null,
									null);
						} else {
							videoPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_video3x),
											null, null);

						}
					}

				}
				break;
			case R.id.screen_prew:
				// Shares lastTime with the record button, so a snapshot within a second of a
				// record press is ignored.
				if (scview != null && scview.isChoosePlaying()) {
					long cTime = Calendar.getInstance().getTimeInMillis();
					if (cTime - lastTime > 1000) {
						lastTime = cTime;
						scview.takePhoto();
					}

				}
				break;

			case R.id.ptz_prew:
				if (scview != null) {
					scview.ptzAction();
				}

				break;
			case R.id.close_prew:
				// Toggles the selected screen: if it plays, it is closed and the button becomes
				// single reconnect; otherwise it is reconnected and shows close. Close-all then
				// follows isPlaying, and the mute and record icons go back to idle.
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
					if (scview != null) {
						if (scview.isChoosePlayingBest()) {
							scview.closeChooseScreen();
							closePrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_ercon3x),
											null, null);
							closePrew
									.setText(getString(R.string.single_reconnection));

						} else {
							scview.reconnectChooseScreen();
							closePrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_close3x),
											null, null);
							closePrew.setText(getString(R.string.close));
						}
						if (scview.isPlaying()) {
							closeAllPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources().getDrawable(
													R.drawable.btn_close_all3x),
											null, null);
							closeAllPrew
									.setText(getString(R.string.close_all));
						} else {
							closeAllPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources().getDrawable(
													R.drawable.btn_reconnection3x),
											null, null);
							closeAllPrew
									.setText(getString(R.string.reconnection));
						}
						mutePrew.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources()
										.getDrawable(R.drawable.btn_mute3x),
								null, null);
						videoPrew
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										getResources()
												.getDrawable(
														R.drawable.icon_index_video3x),
										null, null);

					}
					intervalTime = System.currentTimeMillis();
				}

				break;
			case R.id.close_all_prew:
				// Toggles the whole grid: while anything plays, all screens close and every button
				// shows its idle or reconnect state; otherwise reConnect runs and close and
				// close-all return to their close labels.
				if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
					if (scview != null) {
						if (scview.isPlaying()) {
							scview.closeAllScreen();
							closeAllPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_reconnection3x),
											null, null);
							closeAllPrew
									.setText(getString(R.string.reconnection));
							mutePrew.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.btn_mute3x), null, null);
							videoPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_video3x),
											null, null);
							closePrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_ercon3x),
											null, null);
							closePrew
									.setText(getString(R.string.single_reconnection));
						} else {
							scview.reConnect();
							closeAllPrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources().getDrawable(
													R.drawable.btn_close_all3x),
											null, null);
							closeAllPrew
									.setText(getString(R.string.close_all));
							closePrew
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources()
													.getDrawable(
															R.drawable.icon_index_close3x),
											null, null);
							closePrew.setText(getString(R.string.close));
						}

					}

					intervalTime = System.currentTimeMillis();
				}

				break;
			case R.id.mute_prew:
				// voiceAction returning 0 shows the icon that chooseScreenChanged uses when
				// isOpeningVoice is true; other results show the plain mute icon.
				if (scview != null && scview.isChoosePlaying()) {
					int r = scview.voiceAction();
					if (r == 0) {
						mutePrew.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(
										R.drawable.icon_index_mute3x), null,
								null);
					} else {
						mutePrew.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(
										R.drawable.btn_mute3x), null, null);
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Highlights the matching layout button and switches scview; values other than 1, 4, 9 and 16
	 * change nothing. It is used both for user clicks and for scview's own screenNumberChanged
	 * callback.
	 */
	private void screenTextNum(int num) {
		switch (num) {
			case 1:
				oneScreen.setBackgroundResource(R.drawable.bg_shap);
				fourScreen.setBackgroundResource(R.color.transparent);
				nineScreen.setBackgroundResource(R.color.transparent);
				sixteenScreen.setBackgroundResource(R.color.transparent);
				if (scview != null) {
					scview.switchScreen(1);
				}
				break;
			case 4:
				oneScreen.setBackgroundResource(R.color.transparent);
				fourScreen.setBackgroundResource(R.drawable.bg_shap);
				nineScreen.setBackgroundResource(R.color.transparent);
				sixteenScreen.setBackgroundResource(R.color.transparent);
				if (scview != null) {
					scview.switchScreen(4);
				}

				break;
			case 9:
				oneScreen.setBackgroundResource(R.color.transparent);
				fourScreen.setBackgroundResource(R.color.transparent);
				nineScreen.setBackgroundResource(R.drawable.bg_shap);
				sixteenScreen.setBackgroundResource(R.color.transparent);
				if (scview != null) {
					scview.switchScreen(9);
				}
				break;
			case 16:
				oneScreen.setBackgroundResource(R.color.transparent);
				fourScreen.setBackgroundResource(R.color.transparent);
				nineScreen.setBackgroundResource(R.color.transparent);
				sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
				if (scview != null) {
					scview.switchScreen(16);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the stream popup with HD, BD and fluency rows, each as wide as a toolbar button and
	 * 40 dp high. Rows whose flag on the selected PlayerConfig is 0 are hidden, and with all three
	 * flags 0 no popup is created.
	 */
	private void showResolution() {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_resolution, null);

		if (lp != null) {
			LinearLayout.LayoutParams vmlp = new LinearLayout.LayoutParams(lp);
			vmlp.height = MyUtils.dp2px(getActivity(), 40);
			contentView.findViewById(R.id.bd_resolution).setLayoutParams(vmlp);
			contentView.findViewById(R.id.hd_resolution).setLayoutParams(vmlp);
			contentView.findViewById(R.id.flu_resolution)
					.setLayoutParams(vmlp);
		}

		if (scview != null) {
			PlayerConfig pc = scview.getPlayerConfig();
			if (pc != null) {
				// For a direct config whose private server differs from its device id, the flags
				// are overwritten on the shared config as bd 1, hd 1, fluency 0, so only HD and BD
				// rows remain.
				if (pc.isDirect()) {
					if (!pc.getPrivateServer().equals(
							pc.getDeviceId())) {
						pc.setBd(1);
						pc.setHd(1);
						pc.setFluency(0);
					}
				}
				if (pc.getBd() + pc.getHd() + pc.getFluency() == 0) {
					return;
				}
				if (pc.getFluency() == 0) {
					contentView.findViewById(R.id.flu_resolution).setVisibility(
							View.GONE);
				}
				if (pc.getBd() == 0) {
					contentView.findViewById(R.id.bd_resolution).setVisibility(
							View.GONE);
				}
				if (pc.getHd() == 0) {
					contentView.findViewById(R.id.hd_resolution).setVisibility(
							View.GONE);
				}
			}
		}

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// Places the popup at flunt's left edge, three button heights above its top; a flunt at y
		// 1800 and 120 pixels high puts the popup at y 1440.
		int[] location = new int[2];
		@SuppressWarnings("unused")
		int popupWidth = flunt.getMeasuredWidth();
		int popupHeight = flunt.getMeasuredHeight();

		flunt.getLocationOnScreen(location);

		popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY, location[0],
				location[1] - popupHeight * 3);

		// Dismissing the popup by any route, including a tap outside, clears flunt's highlight.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				flunt.setBackgroundResource(R.color.transparent);
			}
		});
		// Rows map to streams 0 for HD, 1 for BD and 2 for fluency, the same codes stream2SetText
		// reads. Recording is stopped first by toggling recordAction. A direct config with a
		// differing private server goes through switchStream and returns early; otherwise
		// changedStream is used.
		contentView.findViewById(R.id.hd_resolution).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						if (scview != null && scview.isChoosePlaying()) {
							if (scview.isRecording()) {
								int re = scview.recordAction();
								if (re == 0) {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources().getDrawable(
															R.drawable.btn_video_hov3x),
													null, null);
								} else {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources()
															.getDrawable(
																	R.drawable.icon_index_video3x),
													null, null);

								}
							}
							if (scview.getPlayerConfig() != null) {
								if (scview.getPlayerConfig().isDirect()) {
									if (!scview.getPlayerConfig()
											.getPrivateServer()
											.equals(scview.getPlayerConfig().getDeviceId())) {
										switchStream(0);
										return;
									}
								}
							}
							scview.changedStream(0);
						}

						flunt.setBackgroundResource(R.color.transparent);
					}
				});

		contentView.findViewById(R.id.bd_resolution).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						if (scview != null && scview.isChoosePlaying()) {
							if (scview.isRecording()) {
								int re = scview.recordAction();
								if (re == 0) {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources().getDrawable(
															R.drawable.btn_video_hov3x),
													null, null);
								} else {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources()
															.getDrawable(
																	R.drawable.icon_index_video3x),
													null, null);

								}
							}
							if (scview.getPlayerConfig() != null) {
								if (scview.getPlayerConfig().isDirect()) {
									if (!scview.getPlayerConfig()
											.getPrivateServer()
											.equals(scview.getPlayerConfig().getDeviceId())) {
										switchStream(1);
										return;
									}
								}
							}
							scview.changedStream(1);
						}
						flunt.setBackgroundResource(R.color.transparent);
					}
				});

		contentView.findViewById(R.id.flu_resolution).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						if (scview != null && scview.isChoosePlaying()) {
							if (scview.isRecording()) {
								int re = scview.recordAction();
								if (re == 0) {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources().getDrawable(
															R.drawable.btn_video_hov3x),
													null, null);
								} else {
									videoPrew
											.setCompoundDrawablesWithIntrinsicBounds(
													null,
													getResources()
															.getDrawable(
																	R.drawable.icon_index_video3x),
													null, null);
								}
							}
							if (scview.getPlayerConfig() != null) {
								if (scview.getPlayerConfig().isDirect()) {
									if (!scview.getPlayerConfig()
											.getPrivateServer()
											.equals(scview.getPlayerConfig().getDeviceId())) {
										switchStream(2);
										return;
									}
								}
							}
							scview.changedStream(2);
						}
						flunt.setBackgroundResource(R.color.transparent);
					}
				});
	}

	/**
	 * Stops a running recording and updates the record icon, then asks scview for a direct stream
	 * change; it does nothing unless the selected screen plays.
	 */
	private void switchStream(int stream) {
		if (scview != null && scview.isChoosePlaying()) {
			if (scview.isRecording()) {
				int re = scview.recordAction();
				if (re == 0) {
					videoPrew.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.btn_video_hov3x), null, null);
				} else {
					videoPrew.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_index_video3x), null, null);
				}
			}
			scview.directChangeStream(stream);
		}

	}

	@Override
	public void chooseScreenChanged(int streamtype) {
		if (!isAdded()) {
			return;
		}
		if (scview == null) {
			return;
		}

		if (scview.isOpeningVoice()) {
			mutePrew.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources()
							.getDrawable(R.drawable.icon_index_mute3x),
					null, null);
		} else {
			mutePrew.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources()
							.getDrawable(R.drawable.btn_mute3x),
					null, null);
		}

		if (scview.isRecording()) {
			videoPrew.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources()
							.getDrawable(
									R.drawable.btn_video_hov3x),
					null, null);
		} else {
			videoPrew.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.icon_index_video3x),
					null, null);
		}
		if (scview.isChoosePlayingBest()) {
			closePrew.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.icon_index_close3x),
					null, null);
			closePrew
					.setText(getString(R.string.close));
		} else {
			closePrew
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.icon_index_ercon3x),
							null, null);
			closePrew
					.setText(getString(R.string.single_reconnection));
		}
		stream2SetText(streamtype);
	}

	@Override
	public void screenNumberChanged(int number) {
		if (!isAdded()) {
			return;
		}
		screenTextNum(number);
		LogUtil.debugLog("prewvideofg##screenNumberChanged stream = %d ;" + scview.getStream());
		stream2SetText(scview.getStream());

	}

	@Override
	public void playFaild() {
		if (scview != null && isAdded()) {

			if (scview.isPlaying()) {
				closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.btn_close_all3x),
						null, null);
				closeAllPrew.setText(getString(R.string.close_all));
			} else {
				closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.btn_reconnection3x), null, null);
				closeAllPrew.setText(getString(R.string.reconnection));
				mutePrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.btn_mute3x),
						null, null);
				videoPrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.icon_index_video3x),
						null, null);
			}

			if (scview.isChoosePlayingBest()) {
				closePrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.icon_index_close3x),
						null, null);
				closePrew.setText(getString(R.string.close));
			} else {
				closePrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.icon_index_ercon3x), null, null);
				closePrew.setText(getString(R.string.single_reconnection));
			}
		}

	}

	@Override
	public void reConnectStatus(boolean isCanReConnect) {
		if (isAdded()) {
			if (scview != null && !scview.isPlaying()) {

				if (!isCanReConnect) {
					closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.btn_close_all3x), null, null);
					closeAllPrew.setText(getString(R.string.close_all));
				} else {
					closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.btn_reconnection3x), null, null);
					closeAllPrew.setText(getString(R.string.reconnection));
				}
			} else {
				closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.btn_close_all3x), null, null);
				closeAllPrew.setText(getString(R.string.close_all));
			}
			if (scview != null && scview.isChoosePlayingBest()) {
				closePrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.icon_index_close3x),
						null, null);

				closePrew.setText(getString(R.string.close));
			} else {
				closePrew.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.icon_index_ercon3x),
						null, null);
				closePrew.setText(getString(R.string.single_reconnection));
			}
		}
	}

	@Override
	public void clickAddView(Intent intent, int requestCode) {
		if (intent != null && isAdded()) {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void page(int now, int max) {
		if (page != null) {
			page.setText(now + "/" + max);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 2 with RESULT_OK is handled. The items sit under devices inside a
		// bundle that is also named devices, and an empty list starts nothing.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

			Bundle d = data.getBundleExtra("devices");
			if (d != null) {
				List<ChooseItem> list = (List<ChooseItem>) d
						.getSerializable("devices");
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						System.out.println("result modle is :::"
								+ String.valueOf(list.get(i)));
					}
					startVideo(list);
				}
			}

		}

	}

	/**
	 * Maps stream codes to labels: 0 HD, 1 BD, 2 fluency; other values, such as the -1 default,
	 * leave the label as it was.
	 */
	private void stream2SetText(int streamtype) {
		LogUtil.debugLog("prewvideo deviceplayer##changedstr 111 stream = %d", streamtype);
		if (flunt != null) {
			LogUtil.debugLog("prewvideo deviceplayer##changedstr 222 stream = %d", streamtype);
			switch (streamtype) {
				case 0:
					flunt.setText(R.string.hd_text);
					break;
				case 1:
					flunt.setText(R.string.bd_text);
					break;
				case 2:
					flunt.setText(R.string.fluency_tv);
					break;
			}
		}
	}

	@Override
	public void action(Intent intent) {
		if (intent != null) {
			String actionStr = intent.getAction();
			if ("pellarel.action.PreviewActivity".equals(actionStr)) {
				LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
				int action = intent
						.getIntExtra(
								"pellarel.screenview.playerStatusBroadcastReceiverIntentAction",
								-1);
				int scrennpos = intent
						.getIntExtra(
								"pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
								-1);
				int result = intent
						.getIntExtra(
								"pellarel.screenview.playerStatusBroadcastReceiverIntentResult",
								-1);
				if (intent
						.getIntExtra(
								"deviceplayeraction",
								-1) == 4) {
					if (result == 0) {
						int stream = intent.getIntExtra("pellarel.frame.screenview.streamidkey", -1);
						LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %d", stream);
						stream2SetText(stream);

						if (isAdded() && scview != null) {

							if (scview.isOpeningVoice()) {
								mutePrew.setCompoundDrawablesWithIntrinsicBounds(
										null,
										getResources().getDrawable(
												R.drawable.icon_index_mute3x),
										null, null);
							} else {
								mutePrew.setCompoundDrawablesWithIntrinsicBounds(
										null,
										getResources().getDrawable(
												R.drawable.btn_mute3x), null,
										null);
							}
							if (scview.isRecording()) {
								videoPrew
										.setCompoundDrawablesWithIntrinsicBounds(
												null,
												getResources()
														.getDrawable(
																R.drawable.btn_video_hov3x),
												null, null);
							} else {
								videoPrew
										.setCompoundDrawablesWithIntrinsicBounds(
												null,
												getResources()
														.getDrawable(
																R.drawable.icon_index_video3x),
												null, null);

							}

							if (scview.isChoosePlayingBest()) {
								closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
										.getDrawable(R.drawable.icon_index_close3x), null, null);
								closePrew.setText(getString(R.string.close));
							} else {
								closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
										.getDrawable(R.drawable.icon_index_ercon3x), null, null);
								closePrew.setText(getString(R.string.single_reconnection));
							}
						}
					}

				}
			} else if ("pellarel.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG"
					.equals(actionStr)) {
				if (scview != null) {
					scview.closeAllScreen();
				}
				int ID = intent.getIntExtra("player_id", -1);
				String deviceId = intent.getStringExtra("player_deviceid");
				String deviceName = intent.getStringExtra("player_devicename");
				int action = intent.getIntExtra("player_action", -1);
				if (action == FrameLayoutScreenView.WRONG_LOGIN) {
					if (info != null) {
						ToastUtils.ToastMessage(getActivity(),
								getString(R.string.username_error));
						if (getActivity() != null) {
							getActivity().finish();
						}
					} else {
						// The credentials dialog is created once and routes its complete button to
						// this fragment's onClick; it is not shown again while already visible.
						if (changedDeviceAccountDialog == null) {
							changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(
									getActivity());
							changedDeviceAccountDialog
									.setCompleteOnClickListener(this);
						}
						if (!changedDeviceAccountDialog.isShowing()) {
							changedDeviceAccountDialog.setTitle(getString(
									R.string.changed_account_dialog, deviceName,
									deviceId));
							changedDeviceAccountDialog.setID(ID);
							changedDeviceAccountDialog.setDeviceId(deviceId);
							changedDeviceAccountDialog.show();
						}
					}
				}
			}
		}
	}

	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<>();
		actions.add("com.pellarel.freeip.loginaction");
		actions.add("com.pellarel.freeip.closeplayer");
		actions.add("com.pellarel.freeip.action.quitapp");
		actions.add("com.pellarel.freeip.deldevice");
		actions.add("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		actions.add("com.videoplay.action");
		return actions;
	}

	@Override
	public void action(String action, Intent intent,
					   BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
			isClickHome = true;
			if (scview != null) {
				scview.closeAllScreen();
			}
		} else if ("com.pellarel.freeip.action.quitapp".equals(action)) {
			scview.closeAllScreen();
			scview.clearResource();

		} else {
			if ("com.pellarel.freeip.closeplayer".equals(action)) {
				Log.i("timelog", "preview closeall");
				scview.closeAllScreen();
			} else if ("com.videoplay.action".equals(action)) {
				// ask before closing all screens after a countdown
				if (scview.isPlaying()) {
					showCommDialog();
				}
			}
			int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
			if (result == 200 && "com.pellarel.freeip.deldevice".equals(action)) {
				if (scview != null) {
					scview.action(intent);
				}
			}
		}
	}

	/**
	 * Set by the CLOSE_SYSTEM_DIALOGS broadcast and consumed by onResume.
	 */
	private boolean isClickHome = false;
	private CommomDialog dialog;
	/**
	 * A cancelled Timer cannot be scheduled again, so showCommDialog and the dialog buttons
	 * replace or cancel it rather than reusing it.
	 */
	Timer timer = null;
	/**
	 * Replaces any running timer and shows the dialog with no title, which a touch outside does
	 * not cancel. Ticks start after 2 s and repeat every 2 s. From 60 the count reaches 0 on the
	 * sixtieth tick, at 120 s, and the 61st tick, at 122 s, closes the screens.
	 */
	private void showCommDialog() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		dialog.show();
		dialog.setTitleGone(true);
		dialog.setCanceledOnTouchOutside(false);
		timer.schedule(
				new CommtimeTask(), 2000,
				2000);//2S
	}

	@Override
	public void onShow() {
		super.onShow();
		handler.removeCallbacksAndMessages(null);
		scview.closeAllScreen();
		scview.setShowNoSupportToast(false);
		scview.setPreView(true);
	}

	@Override
	public void onHide() {
		super.onHide();
		scview.closeAllScreen();
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scview.setShowNoSupportToast(false);
					scview.setPreView(false);
				}
			}, 1000);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (scview != null) {
			scview.closeAllScreen();
			scview.setShowNoSupportToast(false);
			scview.setPreView(false);
		}
	}

	/**
	 * Runs on the Timer's thread and moves each tick to the UI thread, where times is read and
	 * changed. A tick that finds 0 resets the count, closes the screens, cancels the timer and
	 * dismisses the dialog; any other tick decrements and asks MyHandler to redraw the text.
	 */
	class CommtimeTask extends TimerTask {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.i("timelog", "time is " + times);
					if (times == 0) {
						times = 60;
						scview.closeAllScreen();
						if (timer != null) {
							timer.cancel();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					} else {
						times--;
						Message m = new Message();
						m.what = 1410;
						handler.sendMessage(m);
					}
				}
			});
		}
	}

	/**
	 * Countdown value shown in the dialog; set back to 60 when it runs out and by either dialog
	 * button.
	 */
	private int times = 60;

	/**
	 * Message 1410 writes the current times into the dialog text. SEARCHOVER shows a no-device
	 * toast when searchs is empty, and the found count otherwise.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1410:
					if (dialog != null) {
						dialog.setcontent(getActivity().getString(R.string.after,times));
					}
					break;
				case SEARCHOVER:
					if (searchs.size() < 1) {
						searchStatus(false);
						ToastUtils.showToast(getActivity(), getActivity()
								.getResources().getString(
										R.string.findnodevice), Toast.LENGTH_SHORT);
					} else {
						searchStatus(true);
					}
					break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			int screenchange = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			LogUtil.e("screenchange" + "screenchange==", String.valueOf(screenchange));
			if (screenchange == 1) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					titleView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					topView.setVisibility(View.VISIBLE);
					bottom_View.setVisibility(View.VISIBLE);

					LinearLayout group = (LinearLayout) scroller.getChildAt(0);
					for (int i = 0; i < group.getChildCount(); i++) {
						View child = group.getChildAt(i);
						if (child != null) {
							ViewGroup.MarginLayoutParams vm = (ViewGroup.MarginLayoutParams) child
									.getLayoutParams();
							if (vm != null) {
								// Each toolbar child is set to 70 dp, which is 210 pixels at a
								// density of 3; setViewWidth then resizes the six action buttons
								// to a fifth of the width.
								vm.width = MyUtils
										.dp2px(getActivity(), 70);
								child.setLayoutParams(vm);
							}
						}
					}
					if (scview != null) {
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
								.getLayoutParams();
						lp.height = 0;
						lp.setMargins(0, DensityUtils.dp2px(getActivity(),
								0.0f), 0, 0);
						scview.setLayoutParams(lp);
					}

					setViewWidth();

				}
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					titleView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
					bottom_View.setVisibility(View.GONE);
					if (popupWindow != null) {

						if (popupWindow.isShowing()) {

							popupWindow.dismiss();
						}
					}
					if (scview != null) {
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
								.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.setMargins(0, 0, 0, 0);
						scview.setLayoutParams(lp);
					}

					topView.setVisibility(View.GONE);
				}
				if (scview != null) {
					scview.hvChanged();
				}
			} else {
				titleView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				topView.setVisibility(View.VISIBLE);
				bottom_View.setVisibility(View.VISIBLE);
				if (scview != null) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
							.getLayoutParams();
					lp.height = 0;
					lp.setMargins(0, DensityUtils.dp2px(getActivity(), 0.0f),
							0, 0);
					scview.setLayoutParams(lp);
				}
			}
		} catch(Settings.SettingNotFoundException e) {
			// A missing setting is treated like auto-rotate on, except that setViewWidth runs
			// before the 70 dp loop here.
			e.printStackTrace();

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				titleView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				topView.setVisibility(View.VISIBLE);
				bottom_View.setVisibility(View.VISIBLE);
				setViewWidth();
				LinearLayout group = (LinearLayout) scroller.getChildAt(0);
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					if (child != null) {
						ViewGroup.MarginLayoutParams vm = (ViewGroup.MarginLayoutParams) child
								.getLayoutParams();
						if (vm != null) {
							vm.width = MyUtils
									.dp2px(getActivity(), 70);
							child.setLayoutParams(vm);
						}
					}
				}
				if (scview != null) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
							.getLayoutParams();
					lp.height = 0;
					lp.setMargins(0, DensityUtils.dp2px(getActivity(),
							0.0f), 0, 0);
					scview.setLayoutParams(lp);
				}
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				titleView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
				bottom_View.setVisibility(View.GONE);
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				if (scview != null) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview
							.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.setMargins(0, 0, 0, 0);
					scview.setLayoutParams(lp);
				}
			}

			if (scview != null) {
				scview.hvChanged();
			}
		}
	}

	/**
	 * In single-device mode it returns the shared searchs list, just cleared. Otherwise it asks
	 * the native player for local devices as JSON and returns a new parsed list, or an empty one
	 * when the native result is empty.
	 */
	private List<LocalDevice> searchLocalDevices() {
		searchs.clear();
		if (info != null) {
			return this.searchs;
		} else {
			System.out.println("5555555555555555555.............");
			List<LocalDevice> list = new ArrayList<>();
			System.out.println("777777777777777777777777777");
			String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
			if (!TextUtils.isEmpty(deviceDetail)) {
				System.out.println("6666666666deviceDetail is " + deviceDetail);
				list = parseDevices(deviceDetail);
				return list;
			} else {
				return list;
			}
		}
	}

	/**
	 * Expects an object with a devices array and keeps each entry LocalDevice.parse turns into a
	 * non-null device. Any exception is printed and the devices collected so far are returned, so
	 * malformed JSON yields an empty list.
	 */
	protected List<LocalDevice> parseDevices(String devices) {
		List<LocalDevice> search = new ArrayList<LocalDevice>();
		try {
			JSONObject root = new JSONObject(devices);
			JSONArray array = root.getJSONArray("devices");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				LocalDevice device = LocalDevice.parse(object);
				if (device != null) {
					search.add(device);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return search;
	}
}
