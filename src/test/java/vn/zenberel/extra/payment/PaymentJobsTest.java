/*
 * Tests the Buy screen and the account top-up screen against the replacement server, driving each
 * through the Phone helpers. Each test resets the phone, sets a device id, opens its screen and
 * checks the text shown before any purchase. It then runs card(), whose full card is refused
 * because nothing is recorded yet for that device id. Next it records a purchase on
 * ReplacementServer under the same id and presses send again. The screen must then show the expiry
 * date, reordered to day/month/year.
 */
package vn.zenberel.extra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;
import vn.zenberel.Phone;
import vn.zenberel.extra.R;

/** $01 the Buy screen and $02 the account top-up screen, with a card and a recorded purchase. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	@Test
	public void buyScreenShowsPriceRefusesCardsAndShowsTheBoughtExpiry() {
		Phone.setUp();
		// This id is the key that recordPurchase uses below, so the purchase recorded later
		// belongs to this phone.
		Phone.deviceId("buyer-app");
		Activity main = Phone.launch();
		// The main screen's button comes from the host app's R, while the payment screen's ids
		// come from vn.zenberel.extra.R.
		main.findViewById(vn.bradadex.application24.R.id.btnBuy_Main).performClick();
		// The click only queues the Buy intent; getNextStartedActivity takes that intent and
		// Phone.open starts it.
		Activity buy = Phone.open(shadowOf(main).getNextStartedActivity());
		// The price line is assembled as the price label, " 30000 ", then the time label.
		assertEquals(buy.getString(R.string.price) + " 30000 " + buy.getString(R.string.pricetime),
				text(buy, R.id.txtPriceInfo));
		assertEquals(buy.getString(R.string.chuamua), text(buy, R.id.txtPaymentInfo));

		// Refused because no purchase exists yet for "buyer-app", so the server answers with the
		// failure text.
		String refused = card(buy, R.id.edtPin, R.id.edtSerial, R.id.btnMua, R.id.txtPaymentInfo);
		assertEquals(buy.getString(R.string.thanhtoankothanhcong), refused);

		// The expiry "2099-12-31 10:00:00" must come back as "31/12/2099": the date is reordered
		// and the time is dropped.
		ReplacementServer.recordPurchase("buyer-app", 22, "2099-12-31 10:00:00");
		buy.findViewById(R.id.btnMua).performClick();
		// Right after the click the screen shows only the processing text, as card() checks, so
		// the result is read after settling.
		Phone.settle();
		assertEquals(buy.getString(R.string.hansudung) + " 31/12/2099", text(buy, R.id.txtPaymentInfo));
		assertEquals(text(buy, R.id.txtPaymentInfo), toast());
		// Success is also stored, so Payment.getPaid reports true for this screen's context.
		assertTrue(Payment.getPaid(buy));
	}

	@Test
	public void topUpScreenSendsTheCardToTheAccount() {
		Phone.setUp();
		Phone.deviceId("buyer-account");
		Activity main = Phone.launch();
		// The top-up screen is started directly by intent, not through a button on the main
		// screen.
		Activity topUp = Phone.open(new Intent(main, PaymentAccountActivity.class));
		// The PIN field starts filled, which is why card() clears it before the empty-PIN check.
		assertEquals("CARD_PIN_PLACEHOLDER", text(topUp, R.id.edtPin_PaymentAccount));
		assertEquals(topUp.getString(R.string.chuamua), text(topUp, R.id.txtPaymentInfo_PaymentAccount));

		String refused = card(topUp, R.id.edtPin_PaymentAccount, R.id.edtSerial_PaymentAccount,
				R.id.btnPayment_PaymentAccount, R.id.txtPaymentInfo_PaymentAccount);
		assertEquals(topUp.getString(R.string.thanhtoankothanhcong), refused);

		// Here "2099-06-30 10:00:00" must show as "30/06/2099".
		ReplacementServer.recordPurchase("buyer-account", 22, "2099-06-30 10:00:00");
		topUp.findViewById(R.id.btnPayment_PaymentAccount).performClick();
		Phone.settle();
		assertEquals(topUp.getString(R.string.hansudung) + " 30/06/2099",
				text(topUp, R.id.txtPaymentInfo_PaymentAccount));
	}

	/**
	 * Sends a card: empty PIN, then empty serial are refused on the screen; then a full card goes
	 * to the server. Returns the screen's answer to the full card, after checking it was toasted.
	 */
	private static String card(Activity screen, int pin, int serial, int send, int info) {
		((EditText) screen.findViewById(pin)).setText("");
		// An empty PIN is caught on the screen, and its message goes to the info view.
		screen.findViewById(send).performClick();
		assertEquals(screen.getString(R.string.nhapmathe), text(screen, info));
		((EditText) screen.findViewById(pin)).setText("12345678901");
		((EditText) screen.findViewById(serial)).setText("");
		screen.findViewById(send).performClick();
		// An empty serial is reported by toast, not in the info view, so that message is read from
		// the latest toast.
		assertEquals(screen.getString(R.string.nhapserial), toast());
		((EditText) screen.findViewById(serial)).setText("98765432101");
		screen.findViewById(send).performClick();
		// The full card first shows the processing text; the server's answer arrives only after
		// Phone.settle().
		assertEquals(screen.getString(R.string.dangxuly), text(screen, info));
		Phone.settle();
		// The final answer appears both in the info view and as the latest toast.
		assertEquals(text(screen, info), toast());
		return text(screen, info);
	}

	private static String text(Activity screen, int id) {
		// EditText extends TextView, so this also reads the PIN field's current text.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts use a custom layout, so the text is read from its tvwText_CustomToast
		// view; this throws if no toast has been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvwText_CustomToast))
				.getText().toString();
	}
}
