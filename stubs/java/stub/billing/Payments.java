package stub.billing;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the payment providers' records (WeChat Pay, PayPal), shared by the billing
 * stand-ins (JPay, PayPalHelper), which write a payment only when a test told them to pay, and
 * the vendor server stand-in, which grants storage only for a recorded payment.
 */
public class Payments {

	private static final Set<String> WECHAT = new HashSet<>();
	private static final Map<String, PayPal> PAYPAL = new HashMap<>();

	/** One PayPal payment. */
	public static class PayPal {
		public final BigDecimal amount;
		public final String currency, userId, deviceId;
		public final int channel;

		PayPal(BigDecimal amount, String currency, String userId, String deviceId, int channel) {
			this.amount = amount;
			this.currency = currency;
			this.userId = userId;
			this.deviceId = deviceId;
			this.channel = channel;
		}
	}

	public static synchronized void weChatPaid(String prepayId) {
		WECHAT.add(prepayId);
	}

	public static synchronized boolean isWeChatPaid(String prepayId) {
		return WECHAT.contains(prepayId);
	}

	public static synchronized void payPalPaid(String paymentId, BigDecimal amount, String currency, String userId,
			String deviceId, int channel) {
		PAYPAL.put(paymentId, new PayPal(amount, currency, userId, deviceId, channel));
	}

	public static synchronized PayPal payPal(String paymentId) {
		return PAYPAL.get(paymentId);
	}

	public static synchronized void clear() {
		WECHAT.clear();
		PAYPAL.clear();
	}
}
