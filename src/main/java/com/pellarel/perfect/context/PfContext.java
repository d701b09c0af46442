/*
 * Central table of constants shared across the app: web service endpoint strings, local storage
 * path fragments, stream indices, integer result and message codes, command strings for the native
 * layer, and pan-tilt-zoom control codes. Most endpoints are built by appending a path to the base
 * prefix totalURL, but the account and user entries at the top are written out in full. The class
 * is never instantiated and holds only static members. Three static fields are not final
 * (reginPlatform, application, registerJni), so any class can change them at runtime and every
 * reader sees the change.
 */
package com.pellarel.perfect.context;

import com.xc.hdscreen.base.MyApplication;

public class PfContext
{
	/**
	 * The first seven endpoints are complete literals that repeat the base prefix instead of using
	 * totalURL, so changing the server base also means editing each of them.
	 */
	public static final String actionLogoutUrl = "https://api.vendor.example/as/account/logout";

	public static final String actionLoginUrl = "https://api.vendor.example/as/account/login";

	public static final String actionGetCapthaUrl = "https://api.vendor.example/as/account/getCaptcha";

	public static final String actionCheckUsernameUrl = "https://api.vendor.example/as/account/checkUsername";

	public static final String actionSignupAddUrl = "https://api.vendor.example/as/account/signupAdd";

	public static final String actionReauthUrl = "https://api.vendor.example/as/account/reAuthority";
	
	public static final String actionGetUserInfoUrl = "https://api.vendor.example/as/user/getUserInfo";

	/**
	 * The base prefix ends with a slash, so the paths appended below must not start with one.
	 */
	public static final String totalURL = "https://api.vendor.example/as/";
	
	/**
	 * A final String concatenated with a literal is a compile-time constant, so other classes get
	 * this value inlined when they are compiled and must be recompiled if totalURL changes.
	 */
	public static final String actionSendForgetPwdMailUrl =totalURL +"account/sendForgetPwdMail";

	public static final String actionresetPwdUrl = totalURL +"account/resetPwd";

	// 获取服务器版本信息
	public static final String actiongetServerVersionUrl = totalURL +"version/CarcamVersion";

	/**
	 * Not final, so this address can be reassigned at runtime and the new value is seen by every
	 * class that reads it afterwards.
	 */
	public static String reginPlatform = "203.0.113.10";

	public static final String actionGetVrDeviceUrl = totalURL +"device/getVrDevices";

	public static final String actionGetAllDevicesUrl = totalURL +"device/getAllDevices";
	
	//获取设备信息
	public static final String actionGetDeviceInfoByDidUrl = totalURL +"snDevice/getDeviceInfoByDid";
	
	// 分享设备
	public static final String actionBindShareDeviceUrl =totalURL +"device/BindSharedDevice";
	//本地账号修改设备密码
	public static final String actionChangedAccountUrl =totalURL +"device/checkDeviceLocalUserPwd";

	// 获取演示设备
	public static final String actionGetDemoDeviceUrl = totalURL +"testDevice/getDeviceVideo";

	// 查看分组
	public static final String actionGetFenzuUrl =totalURL +"deviceCate/getFenZuList";

	// 切换分组
	public static final String actionUpdateFenzuUrl = totalURL +"deviceCate/updateFenZu";

	// 给别类添加设备

	public static final String actionChangeDeviceCateUrl =totalURL +"deviceCate/changDeviceCate";

	// save fenzu
	public static final String actionSaveFenZuUrl = totalURL +"deviceCate/saveFenzu";

	// delete fneZu

	public static final String actionDeleteFenZuRul = totalURL +"deviceCate/deleteFenZu";
	
	// 通过局域网扫描获取设备

	public static final String actionGetLocalDeviceUrl = totalURL +"device/getLocaleDevices";

	// 绑定设备

	public static final String actionBindDeviceUrl = totalURL +"device/bindDevice";

	// 取消绑定

	public static final String actionBreakDeviceUrl = totalURL +"device/breakDevice";

	public static final String actionGetCookieUrl = totalURL +"account/getCookie";

	// 个人中心设置昵称

	public static final String actionSetNickNameUrl = totalURL +"user/setNickName";

	// 设置姓名

	public static final String actionSetRealNameUrl = totalURL +"user/setRealName";

	// 设置头像
	public static final String actionSetUserImgUrl = totalURL +"user/SetUserImg";

	// 设置用户密码

	public static final String actionSetPasswordUrl = totalURL +"user/setPassword";

	// 获取演示设备免费摄像头参数

	public static final String actionGetDemoDeviceParamsUrl = totalURL +"testDevice/getDeviceList";

	// 设置设备名

	public static final String actionSetDeviceNameUrl =totalURL +"device/setDeviceName";

	public static final String actionSetDeviceNameAndTypeUrl = totalURL +"device/setDeviceNameAndType";

	public static final String actionAddDemoPlaySumUrl = totalURL +"testDevice/ScanDeviceByName";

	// 获取设备用户列表

	public static final String actiongetBindDeviceUserUrl =totalURL +"device/getBindDeviceUserList";

	// 取消设备用户绑定

	public static final String actionCancleDeviceUserUrl = totalURL +"device/cancleBindDeviceUser";

	/**
	 * Holds the same literal as DemoFragment.userName, so the two copies have to be changed
	 * together.
	 */
	public static final String discoverUserName = "demo.viewer@mail.example";

	/**
	 * demo 设备
	 */
	public static final String DEMODEVICEIMG = "/p2p/demoimg/";

	/**
	 * PRESHARE and DEMODHARE are plain string tags. The path constants around them begin and end
	 * with a slash, so a file name can be appended directly.
	 */
	public static final String PRESHARE = "predevice";

	public static final String DEMODHARE = "demodevice";

	/**
	 * A relative path fragment like the other /p2p/ paths, and needs a storage root placed in
	 * front of it.
	 */
	public static final String APKPATH = "/p2p/apk/";

	/**
	 * 图片 截图 路径
	 */

	public static final String FILEPATH = "/p2p/image/";

	public static final String VIDEOPATH = "/p2p/video/";

	public static final String VIDEOSTREAM = "/p2p/h264/";

	/* 主码流 */
	public static final int MAINSTREAM = 0;
	/* 次码流 */
	public static final int SUBSTREAM = 1;
	/* 三码流 */
	public static final int THRSTREAM = 2;

	public static final int MAXPLAYER = 4;

	public static final int MAXPREPLAYER = 16;
	
	/**
	 * Result codes for stream switching and decoding. The server, database and cut/thumbnail codes
	 * below are in a separate 75xx range, so each value is distinct from the others in this group.
	 */
	public static final int  CHANGESTREAMSUCC= 1922;
	public static final int  CHANGESTREAMFAILED = 1924;
	public static final int  DECODESUCC =7650;
	public static final int  CONNFILURE=7651;
	
	public static final int SERVER_ERROR = 7514;
	public static final int CONNECTION_OUT_TIME = 7515;
	public static final int DB_ERRO = 7519;
	public static final int CUTSUCCESS=7524;
	public static final int  CUTFAILED=7525;
	public static final int THUMBSUCCESS=7526;

	public static final String SHAREDPREFENCE = "pfdata";

	public static final String IPKEY = "ip";

	public static final String USERNAME = "userName";

	/**
	 * Request and device-binding result codes in the 10xx range; 1004 and 1009 are skipped.
	 */
	public static final int REQUEST_FAILED = 1002;

	public static final int THREE_TIMES_FAILES = 1003;

	public static final int EQUPS = 1005;

	public static final int NO_THIS_EQUP = 1006;

	public static final int EQUP_HAS_BIND = 1007;

	public static final int EQUP_SUCCED = 1008;

	public static final int CONNECT_ERROR = 1010;

	public static final int UNBIND_SUCCED = 1011;

	public static final int DEVICE_DELETEED = 1012;

	public static final int RESETNAME_SUCCED = 1013;

	public static final int LOAD_MORE = 1014;

	/**
	 * Has the same value as the HTTP OK status code.
	 */
	public static final int RESPONSE_RIGHT = 200;

	public static final int SESSIONTIMEOUT = 800;

	/**
	 * Equal to SESSIONTIMEOUT, so a single switch statement cannot list both as separate case
	 * labels.
	 */
	public static final int SESSIONOUT = 800;

	/**
	 * Data mode values are 1 for RTSP, 2 for P2P and 3 for the private mode, so their order
	 * differs from the order of declaration.
	 */
	public static final int P2P_DATA_MODE = 2;

	public static final int RTSP_DATA_MODE = 1;

	public static final int PRIVATE_DATA_MODE = 3;

	// 获取数据库中是否又摄像头参数
	public static final int GETRECORDTIME = 2759;
	// 获取数据库中由该摄像头 的参数
	public static final int NORECORDINFO = 2760;
	// 获取数据失败
	public static final int GETRECODINFOERROR = 2761;
	// 默认播放第一个查询到的记录
	public static final int PLAYRECORDSTREAM = 2762;
	// 跳转到下一段时间进行 显示
	public static final int PLAYNEXTVIDEO = 1414;
	// 获取当前的时间点
	public static final int GETCURRTIME = 4615;
	// 录像不支持全景和 鱼眼设备切画面
	public static final int NOTSUPPORT = 4616;

	/**
	 * Device type codes are 0, 2, 3 and 4. No constant here uses 1, and these values overlap the
	 * data mode numbers, so the two kinds of code must not be mixed.
	 */
	public static final int VRDEVICE = 2;

	public static final int ELSEDEVICE = 3;

	public static final int NOMALDEVICE = 0;
	// guest 模式camera 竖屏和 横屏
	public static final int GUESTVR = 4;

	/**
	 * The four 78xx codes are consecutive, but PLAYNEXTRECORD (7824) comes before GETRECORDOVER
	 * (7825) in value.
	 */
	public static final int GETRECORDOVER = 7825;

	public final static int PLAYNEXTRECORD = 7824;

	public static final int POSTFRAMESIZE = 7826;

	public static final int JNIRESPONSECODE = 7827;

	/**
	 * Every command string below begins with "cmd".
	 */
	public static final String JNIRequestKey = "cmd";

	// 获取流信息
	public static final String JNITypeStreamInfo = "stream_info";

	// 正在录播的时间戳
	public static final String JNITypeRecordInfo = "cmd_start_record_search";
	// 当前回放码流的 播放结束
	public static final String JNITypeFileEnd = "file_end";

	/**
	 * Reply type names such as this one carry no "cmd" prefix, unlike the request commands.
	 */
	public static final String JNITypeSession = "session_status";

	/**
	 * Live video and live audio each have a play and a stop command, which form matching pairs.
	 */
	public static final String JNIRequestPlayAliveCmd = "cmd_play_live_video";
	// 发送正在播放中的 消息

	public static final String JNIRequestStopAliveCmd = "cmd_stop_live_video";

	public static final String JNIRequestPlayAliveAudioCmd = "cmd_play_live_audio";
	// 发送正在播放中的
	// 消息

	public static final String JNIRequestStopAliveAudioCmd = "cmd_stop_live_audio";

	/**
	 * Same string as JNITypeRecordInfo, so the search request and the reply type cannot be told
	 * apart by comparing the string alone.
	 */
	public static final String JNIRequestRearchRecordCmd = "cmd_start_record_search";

	public static final String JNIRequestPlayRecordStreamCmd = "cmd_play_record_stream";

	public static final String JNIRequestContinueplayStreamCmd = "cmd_continue_record_stream";

	public static final String JNIRequestStreamInfoCmd = "cmd_get_stream_info";

	public static final String JNIRequestStopRecordStreamCmd = "cmd_stop_record_stream";

	public static final String JNIRequestSkipRecordStreamCmd = "cmd_skip_record_stream";

	public static final String JNIRequestPTZControlCmd = "cmd_ptz_control";

	/**
	 * Each direction has a start code and a stop code. The start code is odd and its stop code is
	 * the next number, so stop equals start plus one; for example, LEFT_START 5 pairs with
	 * LEFT_STOP 6.
	 */
	public static final int PTZCONTROLTYPE_INVALID = 0; // 无效命令（当成 PTZStop 处理）

	public static final int PTZCONTROLTYPE_UP_START = 1; // 上
	public static final int PTZCONTROLTYPE_UP_STOP = 2; // 停止;

	public static final int PTZCONTROLTYPE_DOWN_START = 3; // 下
	public static final int PTZCONTROLTYPE_DOWN_STOP = 4; // 停止

	public static final int PTZCONTROLTYPE_LEFT_START = 5; // 左
	public static final int PTZCONTROLTYPE_LEFT_STOP = 6; // 停止

	public static final int PTZCONTROLTYPE_RIGHT_START = 7; // 右
	public static final int PTZCONTROLTYPE_RIGHT_STOP = 8; // 停止

	public static final int PTZCONTROLTYPE_UPLEFT_START = 9; // 左上
	public static final int PTZCONTROLTYPE_UPLEFT_STOP = 10; // 停止

	public static final int PTZCONTROLTYPE_UPRIGHT_START = 11; // 右上
	public static final int PTZCONTROLTYPE_UPRIGHT_STOP = 12; // 停止

	public static final int PTZCONTROLTYPE_DOWNLEFT_START = 13; // 左下
	public static final int PTZCONTROLTYPE_DOWNLEFT_STOP = 14; // 停止

	public static final int PTZCONTROLTYPE_DOWNRIGHT_START = 15; // 右下
	public static final int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16; // 停止

	/**
	 * The same odd/even pairing continues for zoom and focus, up to 23 and 24 for far focus.
	 */
	public static final int PTZCONTROLTYPE_ZOOMWIDE_START = 17; // 缩小
	public static final int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18; // 停止

	public static final int PTZCONTROLTYPE_ZOOMTELE_START = 19; // 放大
	public static final int PTZCONTROLTYPE_ZOOMTELE_STOP = 20; // 停止

	public static final int PTZCONTROLTYPE_FOCUSNEAR_START = 21; // 近焦距
	public static final int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22; // 停止

	public static final int PTZCONTROLTYPE_FOCUSFAR_START = 23; // 远焦距
	public static final int PTZCONTROLTYPE_FOCUSFAR_STOP = 24; // 停止

	/**
	 * Null until some other class assigns it, so code that reads it must allow for null. As a
	 * static field it keeps its referent for as long as the class stays loaded.
	 */
	public static MyApplication application = null;

	/**
	 * Starts false and can be set by any class. Nothing in this class synchronizes access to it.
	 */
	public static boolean registerJni = false;

}
