package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stub.billing.Payments;

/**
 * Stand-in for the WeChat Pay wrapper. The user cancels every payment unless a test called
 * approveNextPayment(); then the next order is paid and recorded in stub.billing.Payments.
 */
public class JPay {

	private static boolean payNext;

	public interface JPayListener {
		void onPaySuccess();

		void onPayError(int error_code, String message);

		void onPayCancel();
	}

	public static JPay getIntance(Activity activity) {
		return new JPay();
	}

	/** Test hook: the user pays the next order shown. */
	public static synchronized void approveNextPayment() {
		payNext = true;
	}

	/**
	 * Shows the pay screen for the order the server prepared (appid, partnerid, prepayid,
	 * package, noncestr, timestamp, sign); the answer comes later on the main thread.
	 */
	public void toPay(String payJson, final JPayListener listener) {
		int result;
		try {
			JSONObject o = new JSONObject(payJson);
			for (String k : new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"}) {
				o.getString(k);
			}
			synchronized (JPay.class) {
				result = payNext ? 1 : 0;
				payNext = false;
			}
			if (result == 1) {
				Payments.weChatPaid(o.getString("prepayid"));
			}
		} catch (JSONException e) {
			result = -1;
		}
		final int r = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (r == 1) {
					listener.onPaySuccess();
				} else if (r == 0) {
					listener.onPayCancel();
				} else {
					listener.onPayError(-1, "invalid pay request");
				}
			}
		});
	}
}
