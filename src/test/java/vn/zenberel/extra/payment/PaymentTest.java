package vn.zenberel.extra.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;
import vn.zenberel.obj.Common;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void deviceStaysUnpaidUntilAPurchaseIsRecorded() {
		ReplacementServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Common.config(context);
		String device = "dev" + System.nanoTime();
		Payment payment = new Payment(context, device, Common.APP_ID);
		payment.checkExpiration();
		assertFalse(Payment.getPaid(context));
		assertFalse(payment.paymentAppBaoKim("12345678901", "98765432101", "viettel"));
		assertFalse(Payment.getPaid(context));

		ReplacementServer.recordPurchase(device, Common.APP_ID, "2099-01-01 00:00:00");
		payment.checkExpiration();
		assertTrue(Payment.getPaid(context));
	}
}
