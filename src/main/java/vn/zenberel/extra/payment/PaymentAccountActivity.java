/*
 * Screen for buying access with a mobile top-up card through Payment.paymentAccBaoKim. onCreate
 * wires the views and loads the localized messages. It then takes app_id from Public.appContent
 * and the device id, fills the carrier spinner, starts a background price fetch, and shows the
 * stored expiry. onClick validates pin and serial, runs the payment on a new thread, and posts the
 * resulting text back through mHandler to update the label and show a toast. The worker threads
 * and the UI thread share the info and price fields.
 */
package vn.zenberel.extra.payment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.internet.Internet;
import vn.zenberel.extra.obj.ObjApp;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AppServer;
import vn.zenberel.extra.sharepref.LbSharePref;

public class PaymentAccountActivity extends Activity implements View.OnClickListener {
    /**
     * Carrier labels for the spinner. onClick lowercases the selected label to form cardid, so
     * VinaPhone becomes vinaphone.
     */
    private ArrayList<String> cardName = new ArrayList<String>();

    /**
     * Created with the activity on the UI thread, so runnables posted from worker threads run
     * there and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Written by the payment worker thread and read by the runnable it posts.
     */
    private String info = "";
    private String device_id = "";
    /**
     * Starts at 1 and is replaced in onCreate by Public.appContent's id, which is -1 unless a
     * setter ran.
     */
    int app_id = 1;
    int price = 0;

    private Spinner spnCard;
    private EditText edtPin;
    private EditText edtSerial;
    private Button btnPayment;
    private Button btnBack;
    private EditText edtPhoneNumber;
    private TextView txtPaymentInfo;

    private String mes_ketnoiwifidebietgia;
    private String mes_chuamua;
    private String mes_hansudung;
    private String mes_dangxuly;
    private String mes_kothanhcong;
    private String mes_nhapmathe;
    private String mes_nhapserial;
    private String mes_chuaketnoiwifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paymentaccount);

        spnCard = (Spinner) findViewById(R.id.spnCardId_PaymentAccount);
        edtPin = (EditText) findViewById(R.id.edtPin_PaymentAccount);
        edtSerial = (EditText) findViewById(R.id.edtSerial_PaymentAccount);
        btnPayment = (Button) findViewById(R.id.btnPayment_PaymentAccount);
        btnBack = (Button) findViewById(R.id.btnBack_PaymentAccount);
        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber_PaymentAccount);
        txtPaymentInfo = (TextView) findViewById(R.id.txtPaymentInfo_PaymentAccount);

        // The pin and serial fields start with fixed text, so the empty-input checks in onClick
        // only fire after the user clears them.
        edtPin.setText("CARD_PIN_PLACEHOLDER");
        edtSerial.setText("CARD_SERIAL_PLACEHOLDER");

        btnPayment.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPayment.requestFocus();

        Resources res = getResources();
        mes_chuamua = res.getString(R.string.chuamua);
        mes_hansudung = res.getString(R.string.hansudung);
        mes_dangxuly = res.getString(R.string.dangxuly);
        mes_kothanhcong = res.getString(R.string.thanhtoankothanhcong);
        mes_nhapmathe = res.getString(R.string.nhapmathe);
        mes_nhapserial = res.getString(R.string.nhapserial);
        mes_chuaketnoiwifi = res.getString(R.string.notwifi);
        mes_ketnoiwifidebietgia = res.getString(R.string.wifitomoney);

        // Public.appContent starts non-null but is a public static field that other code may
        // reassign, hence the check.
        if (Public.appContent != null) {
            app_id = Public.appContent.getApp_id();
        }

        Device myDevice = new Device(this);
        device_id = myDevice.getDeviceId();

        // A device id longer than five characters hides the phone-number field. A null or shorter
        // id shows it.
        if ((device_id != null) && (device_id.length() > 5)) {
            edtPhoneNumber.setVisibility(View.GONE);
        } else {
            edtPhoneNumber.setVisibility(View.VISIBLE);
        }

        if (cardName != null) {
            cardName.add("Viettel");
            cardName.add("VinaPhone");
            cardName.add("MobiPhone");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cardName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCard.setAdapter(adapter);

        // The app lookup runs on a new thread when online. Here its result only updates price,
        // because the posted runnable changes no view.
        boolean internetConnected = Internet.isConnectedInternet(this);
        if (internetConnected) {
            new Thread(new Runnable() {
                public void run() {
                    AppServer lbServer = new AppServer();
                    ObjApp app = lbServer.getApp(app_id);
                    if (app != null) {
                        // For example, a getPrice of 2 gives a price of 60.
                        price = app.getPrice() * 30; // Lay gia san tren server
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                }
            }).start();
        }

        LbSharePref lbShare = new LbSharePref(this);
        // Reads the date saved by Payment. The literal null, which is also the default, means
        // there is no valid purchase and selects the not-purchased message.
        String expired_date = lbShare.getString("expired_date", "null");
        String s = "";
        if (!expired_date.equalsIgnoreCase("null")) {
            s = mes_hansudung + " " + expired_date;
        } else {
            s = mes_chuamua;
        }
        txtPaymentInfo.setText(s);
    }

    public void onClick(View v) {
        if (v == btnPayment) {
            // Set at once so the label changes before the worker thread finishes or any validation
            // message replaces it.
            txtPaymentInfo.setText(mes_dangxuly);

            String pin = edtPin.getText().toString().trim();
            String serial = edtSerial.getText().toString().trim();
            // Lowercasing gives viettel, vinaphone or mobiphone as the cardid request value.
            String cardid = spnCard.getSelectedItem().toString().toLowerCase();

            boolean internetConnected = Internet.isConnectedInternet(this);
            if (internetConnected) {
                // Both values must be non-empty after trimming. When they are not, only the first
                // missing one is reported, pin before serial.
                if (!pin.equalsIgnoreCase("") && !serial.equalsIgnoreCase("")) {
                    new Thread(new Runnable() {
                        public void run() {
                            // Payment's constructor and its request both run on this worker
                            // thread, with the application context, rather than on the UI thread.
                            Payment lbPayment = new Payment(getApplicationContext(), device_id, app_id);
                            boolean paid = lbPayment.paymentAccBaoKim(pin, serial, cardid);

                            if (paid) {
                                LbSharePref libShare = new LbSharePref(PaymentAccountActivity.this);

                                // Re-reads the expired_date that paymentAccBaoKim has just
                                // written, so the message shows the new expiry.
                                String expired_date = libShare.getString("expired_date", "null");
                                info = mes_hansudung + " " + expired_date;
                            } else {
                                info = mes_kothanhcong;
                            }

                            // The result is posted through mHandler because views may only be
                            // changed on the UI thread.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    txtPaymentInfo.setText(info);
                                    CustomToast.showRandom(PaymentAccountActivity.this, info);
                                }
                            });
                        }
                    }).start();
                } else if (pin.equalsIgnoreCase("")) {
                    txtPaymentInfo.setText(mes_nhapmathe);
                    CustomToast.showRandom(this, mes_nhapmathe);
                } else if (serial.equalsIgnoreCase("")) {
                    txtPaymentInfo.setText(mes_nhapserial);
                    CustomToast.showRandom(this, mes_nhapserial);
                }
            } else {
                txtPaymentInfo.setText(mes_chuaketnoiwifi);
                CustomToast.showRandom(this, mes_chuaketnoiwifi);
            }
        } else if (v == btnBack) {
            finish();
        }
    }
}
