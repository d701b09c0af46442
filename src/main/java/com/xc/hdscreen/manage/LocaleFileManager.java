/*
 * Keeps the app's directory tree on external storage and the image files in it. getPath(int)
 * builds each directory path as the storage root, then the app-name string, then a subfolder
 * chosen by an SD_CARD_* id. init stores the Context in a static field, creates every directory,
 * then deletes the picture cache on a background thread once it grows past 50 MB. The class also
 * holds JPEG helpers (a quality loop and downscaling by sample size), camera capture intents that
 * write into these paths, and recursive deletion. Until init has run, getPath returns "".
 */
package com.xc.hdscreen.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ru.carcam.R;
import com.xc.hdscreen.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * apk本地文档操作管理器 1.图片缓存的删除和创建 2.手机SD卡文档的增删改查
 *
 */
public class LocaleFileManager implements IManager {

	/**
	 * 管理器实例
	 */
	private static LocaleFileManager localeFileManager = null;
	/**
	 * 系统上下文
	 */
	private static Context ctx;

	/**
	 * 创建目录总数
	 */
	private static final int sumSDCard = 11;
	/**
	 * 用户头像路径
	 */
	public static final int SD_CARD_USER_ICON_PATH = 1;
	/**
	 * 用户图片列表主路径
	 */
	public static final int SD_CARD_USER_PIC_MAIN_PATH = 2;
	/**
	 * 图片缓存路径
	 */
	public static final int SD_CARD_PIC_CACHE_PATH = 3;
	/**
	 * 设备图片缓存路径
	 */
	public static final int SD_CARD_DEVICE_PIC_CACHE = 4;
	/**
	 * 硬件文件升级目录
	 */
	public static final int SD_CARD_UPGRADE_DIR = 5;
	/**
	 * APP程序升级目录
	 */
	public static final int SD_CARD_APP_UPGRADE_DIR = 6;
	/**
	 * 视频图片
	 */
	public static final int SD_CARD_VIDEO_DIR = 7;
	/**
	 * 下载文件正在下载的路径
	 */
	public static final int SD_CARD_DOWNING_DIR = 8;
	/**
	 * 下载完成的文件
	 */
	public static final int SD_CARD_DOWNSUCCESS_DIR = 9;
	/**
	 * 上传文件
	 */
	public static final int SD_CARD_POST_DIR = 10;
	/**
	 * SDCARD主目录
	 */
	public static final int SD_CARD_MAIN_PATH = 0;
	/**
	 * A string resource id, resolved through ctx.getString, that names the top-level folder under
	 * the storage root.
	 */
	private static final int SDCardMainName = R.string.app_name;
	private static final String userIconSDCardName = "userPicCache";
	private static final String userPicListMainPath = "picList";
	private static final String picCachePath = "picCache";
	private static final String deviceCachePath = "devicePicCache";
	private static final String deviceUpgradeDir = "upgradeDir";
	private static final String appUpgradeDir = "androidUpgrade";
	private static final String downloadingDir = "downloadFile" + File.separator
			+ "downing";
	private static final String downloadokDir = "downloadFile" + File.separator
			+ "downSuccess";
	private static final String videoImgDir = "image";
	private static final String postFilePath = "postfile";
	public static final String userIconName = "userIcon.jpeg";
	public static final String downloadFileName = "deviceUpgradeFile.FLS";
	/**
	 * Values of the empty message that compressImageByQuality sends to its handler when the write
	 * fails or succeeds.
	 */
	private static final int CompressImgError = 0XC6;
	public static final int CompressImgOK = 0XC7;
	private static final String TAG = "LocaleFileManager";

	public static LocaleFileManager getInstance() {
		synchronized (LocaleFileManager.class) {
			if (localeFileManager == null) {
				localeFileManager = new LocaleFileManager();
			}
			return localeFileManager;
		}
	}

	private LocaleFileManager() {
	}

	/**
	 * 压缩图片(质量压缩)
	 *
	 * @param bitmap
	 */
	public static void compressImageByQuality(final Bitmap bitmap,
			final String imgPath, final Handler handler) {
		// Runs on a new thread and reports only through the handler, so the bitmap must stay
		// usable until the write finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int options = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

				// Lowers quality in steps of 10 until size/1024 is at most 100. Because the
				// division drops the remainder, 103,423 bytes passes and 103,424 does not. The
				// loop stops at quality 0 whatever the size, after at most 11 compress calls.
				while (baos.toByteArray().length / 1024 > 100) {
					baos.reset();
					options -= 10;
					if (options < 0) {
						options = 0;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					if (options == 0) {
						break;
					}
				}
				try (FileOutputStream fos = new FileOutputStream(new File(
						imgPath))) {
					fos.write(baos.toByteArray());
					fos.flush();
					if (handler != null)
						handler.sendEmptyMessage(CompressImgOK);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null)
						handler.sendEmptyMessage(CompressImgError);
				}
			}
		}).start();
	}

	public static void compressImageByQuality(Bitmap bitmap, String imgPath) {
		compressImageByQuality(bitmap, imgPath, null);
	}

	/**
	 * 缩放图片(尺寸缩放)
	 *
	 * @param imgPath
	 * @param px
	 * @param outPath
	 */
	public static void compressImageByPixel(String imgPath, float px,
			String outPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the width and height are read into newOpts, and no
		// pixels are decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = px;
		float ww = px;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		// Example: 1600x1200 with px 120 gives be = (int)(1600/120) = 13, then 14 after the +1. A
		// square image matches neither branch, so its be becomes 2.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		be += 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		// A missing or undecodable source leaves the output as it is.
		if (bitmap == null) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The source is fully decoded before the output is opened, so outPath may equal imgPath,
		// as compressIcon relies on.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		try (FileOutputStream fos = new FileOutputStream(new File(outPath))) {
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void compressIcon() {
		String imgPath = getPath(SD_CARD_USER_ICON_PATH) + File.separator
				+ userIconName;
		compressImageByPixel(imgPath, 120, imgPath);
	}

	/**
	 * 打开系统相机，并返回图片
	 *
	 * @param mainActivity
	 *            待操作ACTIVITY上下文名称
	 * @param resultCode
	 *            每个界面的拍照回调码各不相同
	 */
	public void openSystemCamearTake(Activity mainActivity, int resultCode,
			int SDCardPath) {
		openSystemCamearTake(mainActivity, resultCode, SDCardPath,
				userIconName);
	}

	public void openSystemCamearTake(Activity mainActivity, int resultCode,
			int SDCardPath, String openCamearTakeSDCardPathName) {
		File f;
		System.out.println("cs=======search_filename"
				+ openCamearTakeSDCardPathName);
		// The user icon goes straight into the chosen directory, and any other name goes into its
		// "pai" subfolder.
		if (openCamearTakeSDCardPathName.equals(userIconName)) {
			f = new File(getInstance().getPath(SDCardPath));
		} else {
			f = new File(getInstance().getPath(SDCardPath) + "/pai");
		}

		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(f, openCamearTakeSDCardPathName);
		if (f != null && f.exists()) {
			// deleteOnExit only marks the file for removal when the VM exits; the camera app
			// writes over it through EXTRA_OUTPUT.
			f.deleteOnExit();
		}
		System.out.println("cs=======search_filenameUri.fromFile(f)"
				+ Uri.fromFile(f));
		openSystemCamearTake(mainActivity, resultCode, Uri.fromFile(f));
	}

	public void openSystemCamearTake(Activity mainActivity, int resultCode,
			Uri outPutUri) {
		if (mainActivity != null && outPutUri != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
			// The photo's result comes back to the activity's onActivityResult with resultCode as
			// the request code.
			mainActivity.startActivityForResult(intent, resultCode);
		}
	}

	private void delIcon() {
		File file = getIcon();
		if (file.exists()) {
			file.delete();
		}
	}

	public File getIcon() {
		return new File(getPath(SD_CARD_USER_ICON_PATH), userIconName);
	}

	@Override
	public void init(Context ctx) {
		// Static, so the singleton and the static helpers share the same Context.
		LocaleFileManager.ctx = ctx;
		initSDCard();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the calling thread, because a recursive size scan of the cache can be
				// slow.
				checkCacheSize();
			}
		}).start();
	}

	/**
	 * (检查程序缓存大小----当程序缓存超过50M时删除缓存)
	 */
	private void checkCacheSize() {
		String path = getPath(SD_CARD_PIC_CACHE_PATH);
		File file = new File(path);
		if (file != null && file.exists()) {
			long size = computeDirSize(file);
			// Compares against 52,428,800 bytes; when it is over, the whole picCache tree is
			// deleted, and initSDCard then recreates the directories empty.
			if (size > 50 * 1024 * 1024) {
				MyUtils.delFileOrDirectory(file);
				initSDCard();
			}
		}
	}

	/**
	 * Adds up file lengths recursively; a plain file or a missing path gives 0.
	 */
	private long computeDirSize(File dir) {
		long result = 0;
		if (dir != null && dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (File file : files) {
					if (file.isFile()) {
						result += file.length();
					} else {
						result += computeDirSize(file);
					}
				}
			}
		}
		return result;
	}

	public void delSDCache() {
		File picCacheDir = new File(getPath(SD_CARD_PIC_CACHE_PATH));
		File userIconDir = new File(getPath(SD_CARD_USER_ICON_PATH));
		File devicePicCacheDir = new File(getPath(SD_CARD_DEVICE_PIC_CACHE));
		if (picCacheDir.exists()) {
			MyUtils.delFileOrDirectory(picCacheDir);
		}
		if (userIconDir.exists()) {
			MyUtils.delFileOrDirectory(userIconDir);
		}
		if (devicePicCacheDir.exists()) {
			MyUtils.delFileOrDirectory(devicePicCacheDir);
		}
		// Recreates every directory just deleted, so later writes find their folders.
		initSDCard();
	}

	private void createDevicePicPath(String macName) {
		File file;
		file = new File(getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator
				+ macName);
		if (!file.exists()) {
			// mkdir creates a single level, so this relies on picList already existing from
			// initSDCard.
			file.mkdir();
		}
	}

	private void initSDCard() {
		// Walks ids 0 to 10, which covers SD_CARD_MAIN_PATH up to SD_CARD_POST_DIR; a new id also
		// needs sumSDCard raised.
		for (int i = 0; i < sumSDCard; i++) {
			createSDCardPath(i);
		}
	}

	/**
	 * 获取设备图片的路径
	 */
	public String getPath(String macName) {
		if (TextUtils.isEmpty(macName))
			return null;
		// For example, "AA:BB:CC" becomes the folder picList/AABBCC, created if it is missing.
		macName = macName.replace(":", "");
		createDevicePicPath(macName);
		return getPath(SD_CARD_USER_PIC_MAIN_PATH) + File.separator + macName;
	}

	/**
	 * Android升级文档存放目录
	 */
	public String getAppUpgradeDir() {
		// Returns a path relative to the storage root, unlike getPath(SD_CARD_APP_UPGRADE_DIR),
		// which starts at the root.
		return ctx.getString(SDCardMainName) + File.separator + appUpgradeDir;
	}

	public String getPath(int pathID) {
		if (ctx == null)
			return "";
		String path = getSDCardRootPath();
		switch (pathID) {
		case SD_CARD_MAIN_PATH:
			path += ctx.getString(SDCardMainName);
			break;
		case SD_CARD_USER_ICON_PATH:
			path += ctx.getString(SDCardMainName) + File.separator
					+ userIconSDCardName;
			break;
		case SD_CARD_USER_PIC_MAIN_PATH:
			path += ctx.getString(SDCardMainName) + File.separator
					+ userPicListMainPath;
			break;
		case SD_CARD_PIC_CACHE_PATH:
			path += ctx.getString(SDCardMainName) + File.separator
					+ picCachePath;
			break;
		case SD_CARD_DEVICE_PIC_CACHE:
			path += ctx.getString(SDCardMainName) + File.separator
					+ deviceCachePath;
			break;
		case SD_CARD_UPGRADE_DIR:
			path += ctx.getString(SDCardMainName) + File.separator
					+ deviceUpgradeDir;
			break;
		case SD_CARD_APP_UPGRADE_DIR:
			path += ctx.getString(SDCardMainName) + File.separator
					+ appUpgradeDir;
			break;
		case SD_CARD_VIDEO_DIR:
			path += ctx.getString(SDCardMainName) + File.separator + videoImgDir;
			break;
		case SD_CARD_DOWNING_DIR:
			path += ctx.getString(SDCardMainName) + File.separator
					+ downloadingDir;
			break;
		case SD_CARD_DOWNSUCCESS_DIR:
			path += ctx.getString(SDCardMainName) + File.separator
					+ downloadokDir;
			break;
		case SD_CARD_POST_DIR:
			path += ctx.getString(SDCardMainName) + File.separator
					+ postFilePath;
			break;
		// An unknown id returns only the storage root with its trailing separator.
		default:
			break;
		}
		return path;
	}

	/**
	 * 获取设备图片的缓存路径
	 */
	public String getDevicePicCacheDir() {
		return getPath(SD_CARD_DEVICE_PIC_CACHE);
	}

	public File isHas(String strMac) {
		if (TextUtils.isEmpty(strMac))
			return null;
		String savePath = getDevicePicCacheDir();
		if (TextUtils.isEmpty(savePath))
			return null;
		// A cache hit is the file "<strMac>.jpg"; otherwise the result is null.
		File file = new File(savePath, strMac + ".jpg");
		return file.exists() ? file : null;
	}

	public void savePic2DeviceCache(Bitmap bitmap, String child) {
		if (bitmap == null || TextUtils.isEmpty(child))
			return;
		String savePath = getDevicePicCacheDir();
		if (TextUtils.isEmpty(savePath))
			return;
		// The name is used as given, so callers must add the ".jpg" that isHas looks for.
		File file = new File(savePath, child);
		try (OutputStream fout = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fout);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void delPicCache() {
		// Removes the directory itself without recreating it, unlike delSDCache.
		MyUtils.delFileOrDirectory(new File(getPath(SD_CARD_PIC_CACHE_PATH)));
	}

	/**
	 * 删除指定图片缓存
	 *
	 * @param packagePicName
	 *            图片名称
	 */
	public void delPicCache(String packagePicName) {
		File f = new File(getPath(SD_CARD_PIC_CACHE_PATH), packagePicName);
		f.delete();
	}

	private String getSDCardRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}

	private void createSDCardPath(int pathID) {
		String usedPath = getPath(pathID);
		if (TextUtils.isEmpty(usedPath))
			return;
		File file = new File(usedPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void delAll() {
		delDir(SD_CARD_MAIN_PATH);
	}

	/**
	 * sdcard仅用作存储图片，直接删除目录下所有 删除指定文件
	 *
	 * @param path
	 *            目录编号
	 * @return 是否删除成功
	 */
	public boolean delDir(final int path) {
		String usedPath = getPath(path);
		File file = new File(usedPath);
		if (file.exists()) {
			// delete succeeds only for a file or an empty directory; otherwise the File overload
			// empties the tree first.
			return file.delete() ? true : delDir(file);
		}
		return false;
	}

	private boolean delDir(File file) {
		File files[] = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// A child that cannot be deleted directly is recursed into, which empties it and
				// then deletes it; the result is that of deleting the directory itself.
				if (!f.exists() || !f.delete()) {
					delDir(f);
				}
			}
		}
		return file.delete();
	}

}
