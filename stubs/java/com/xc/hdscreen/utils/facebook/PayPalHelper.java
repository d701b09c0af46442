/*
 * Decides each payment at once, with no PayPal screen, and hands the result to the activity by
 * calling its onActivityResult through reflection on the main thread; confirmPayResult then maps
 * that result to a DoResult callback.
 */
package com.xc.hdscreen.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.UUID;

import stub.billing.Payments;

/**
 * Stand-in for the PayPal SDK wrapper. doPayPalPay "shows" the PayPal screen: its result goes to
 * the activity's onActivityResult. The user cancels unless a test called approveNextPayment();
 * then the payment is recorded in stub.billing.Payments and its id returned. Without a started
 * PayPal service the payment is refused as a bad configuration.
 */
public class PayPalHelper {

	public static final int REQUEST_CODE_PAYMENT = 1, REQUEST_CODE_FUTURE_PAYMENT = 2;
	static final String EXTRA_PAYMENT_ID = "payment_id";
	private static PayPalHelper instance;
	private static boolean payNext;
	private boolean serviceStarted;

	public interface DoResult {
		void confirmSuccess(String payId);

		void confirmNetWorkError();

		void customerCanceled();

		void confirmFuturePayment();

		void invalidPaymentConfiguration();
	}

	public static synchronized PayPalHelper getInstance() {
		if (instance == null) {
			instance = new PayPalHelper();
		}
		return instance;
	}

	/** Test hook: the user pays the next PayPal payment. */
	public static synchronized void approveNextPayment() {
		payNext = true;
	}

	public void startPayPalService(Context context) {
		serviceStarted = true;
	}

	public void stopPayPalService(Context context) {
		serviceStarted = false;
	}

	public void doPayPalPay(Context context, BigDecimal amount, String currency, String userId, String deviceId,
			int channel) {
		final Intent data = new Intent();
		final int result;
		synchronized (PayPalHelper.class) {
			result = !serviceStarted ? Activity.RESULT_FIRST_USER : payNext ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			// The approval is used up only while the service runs, so a payment refused for a
			// stopped service keeps it for the next payment.
			payNext = payNext && !serviceStarted;
		}
		if (result == Activity.RESULT_OK) {
			String id = "PAY-" + UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
			Payments.payPalPaid(id, amount, currency, userId, deviceId, channel);
			data.putExtra(EXTRA_PAYMENT_ID, id);
		}
		final Activity activity = (Activity) context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE_PAYMENT, result, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public void confirmPayResult(Activity activity, int requestCode, int resultCode, Intent data, DoResult doResult) {
		if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
			doResult.confirmFuturePayment();
		} else if (requestCode != REQUEST_CODE_PAYMENT) {
			return;
		} else if (resultCode == Activity.RESULT_OK) {
			String id = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_ID);
			if (id == null) {
				doResult.confirmNetWorkError();
			} else {
				doResult.confirmSuccess(id);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			doResult.customerCanceled();
		} else {
			doResult.invalidPaymentConfiguration();
		}
	}
}
