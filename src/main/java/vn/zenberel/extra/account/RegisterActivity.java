/*
 * A sign-up screen: it collects account, password, an optional repeated password, email and phone,
 * checks them, then registers and logs in on a background thread. On success it opens
 * AvataCameraActivity and closes itself. Leaving the account field starts a separate background
 * check that marks the name as taken or free. The show-password toggle is shared state: it sets
 * how both password fields display, whether the repeat-password panel is visible, and whether that
 * repeated password is checked on submit. Email and phone start prefilled from UserUtil, and typed
 * values survive recreation through the saved-state bundle.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import vn.zenberel.extra.PasswordField;
import vn.zenberel.extra.R;
import vn.zenberel.extra.UserUtil;
import vn.zenberel.extra.action.Validate;
import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;

public class RegisterActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
   
    /**
     * Log tag used by onCreate when view setup throws.
     */
    private static final String tag = RegisterActivity.class.getCanonicalName();

    Button btnRegister;
    EditText edtAccount;
    private EditText edtRePassword;
    private EditText edtPassword, edtEmail, edtPhone;
    TextView tvwMes;
    ProgressBar prbLoad, prbCheckUser;
    private Button btnBack;

    Validate validate;
    private ToggleButton tbShowPass;

    ImageView imgVAcc, imgVPass, imgVRePass;

    /**
     * Request parameters for the username existence check, rebuilt each time focus leaves the
     * account field and read by the worker thread.
     */
    ArrayList<ObjValue> values = null;

    private FrameLayout fltPanelRePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during layout inflation or view binding is only logged under tag, so the
        // activity still opens.
        try {
            setContentView(R.layout.register);
            validate = new Validate(this);
            edtAccount = (EditText) findViewById(R.id.edtAccount_RegisterActivity);
            edtPassword = (EditText) findViewById(R.id.edtPassword_RegisterActivity);
            edtRePassword = (EditText) findViewById(R.id.edtRePassword_RegisterActivity);
            edtEmail = (EditText) findViewById(R.id.edtEmail_RegisterActivity);
            edtPhone = (EditText) findViewById(R.id.edtPhone_RegisterActivity);

            prbLoad = (ProgressBar) findViewById(R.id.progressBar_RegisterActivityy);
            prbCheckUser = (ProgressBar) findViewById(R.id.prbCheckUser_RegisterActivityy);

            imgVAcc = (ImageView) findViewById(R.id.imgValidateAcc_RegisterActivity);

            imgVPass = (ImageView) findViewById(R.id.imgValidatePass_RegisterActivity);
            imgVRePass = (ImageView) findViewById(R.id.imgValidateRePass_RegisterActivity);
            tbShowPass = (ToggleButton) findViewById(R.id.tbShowPass_RegisterActivity);

            tvwMes = (TextView) findViewById(R.id.tvwMes_RegisterActivity);
            btnRegister = (Button) findViewById(R.id.btnRegister_RegisterActivity);
            btnBack = (Button) findViewById(R.id.btnBack_RegisterActivity);
            fltPanelRePass = (FrameLayout) findViewById(R.id.fltPanelRePass_RegisterActivity);

            btnRegister.setOnClickListener(this);
            btnBack.setOnClickListener(this);
            tbShowPass.setOnClickListener(this);
            // Only the account field has a focus listener, so only leaving it triggers the
            // server-side name check.
            edtAccount.setOnFocusChangeListener(this);

            UserUtil user = new UserUtil(this);
            edtEmail.setText(user.getAccount());
            edtPhone.setText(user.getPhoneNumber());

            setFont();
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

    }

    /**
     * Sets both password fields to sans-serif; onClickShowPass calls it again after each show/hide
     * switch.
     */
    private void setFont() {
        edtPassword.setTypeface(Typeface.SANS_SERIF);
        edtRePassword.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Passes the toggle's checked state to PasswordField for both password fields, then shows the
     * repeat-password panel only while the toggle is checked and hides it otherwise.
     */
    private void onClickShowPass() {
        PasswordField.showHidePasswordField(tbShowPass.isChecked(), edtPassword);
        PasswordField.showHidePasswordField(tbShowPass.isChecked(), edtRePassword);
        setFont();

        if (tbShowPass.isChecked() == false) {
            fltPanelRePass.setVisibility(View.GONE);
        } else {
            fltPanelRePass.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        if (v == btnRegister) {
            // The checks are chained with else-if, so only the first failing field is flagged: an
            // empty account stops before the password is checked. The repeated password is checked
            // only while the toggle is on, first for presence and then for equality, with
            // mes_repass_incorrect on mismatch.
            Boolean valid = true;
            if (!validate.requiredField(edtAccount, imgVAcc))
                valid = false;
            else if (!validate.requiredField(edtPassword, imgVPass))
                valid = false;
            else if (tbShowPass.isChecked()) {
                if (!validate.requiredField(edtRePassword, imgVRePass))
                    valid = false;
                else if (!validate.compareField(edtPassword, edtRePassword, imgVRePass, tvwMes,
                        R.string.mes_repass_incorrect))
                    valid = false;

            }

            if (!valid) {
                return;
            }

            final Device device = new Device(this);
            // Every field except the device data is trimmed, so " bob " registers as "bob" and
            // surrounding spaces in the password are dropped.
            final String username = edtAccount.getText().toString().trim();
            final String password = edtPassword.getText().toString().trim();
            final String deviceId = device.getDeviceId();
            final String deviceName = android.os.Build.MODEL;
            final String osVersion = android.os.Build.VERSION.RELEASE;
            final String phone = edtPhone.getText().toString().trim();
            final String email = edtEmail.getText().toString().trim();
            // Falls back to -1 when Public.appContent is null; the value is used only for the
            // login call.
            final int appId = Public.appContent != null ? Public.appContent.getApp_id() : -1;

            // The button stays disabled until the UI callback re-enables it, so a second tap
            // cannot start a parallel registration.
            prbLoad.setVisibility(View.VISIBLE);
            tvwMes.setText(R.string.dangxuly);
            tvwMes.setTextColor(getResources().getColor(R.color.black));
            btnRegister.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because it is a network call. Login is tried only
                    // when registration returns true, and its result replaces Public.myUser with
                    // the typed password stored on it.
                    final boolean registered = AccountServer.register(username, password, email, phone, deviceId,
                            deviceName,
                            osVersion);

                    if (registered) {
                        Public.myUser = AccountServer.login(username, password, appId, deviceId, deviceName, osVersion);
                        if (Public.myUser != null) {
                            Public.myUser.setPassword(password);
                        }
                    }

                    // Widget updates are posted back to the main thread, since views may only be
                    // changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Navigation depends only on the registration result, so a successful
                            // registration moves on to AvataCameraActivity even when the login
                            // call returned null.
                            if (registered) {
                                tvwMes.setText("");
                                Intent myIntent = new Intent(RegisterActivity.this, AvataCameraActivity.class);
                                startActivity(myIntent);
                                // finish removes this screen, so Back from the avatar screen does
                                // not return to the form.
                                finish();
                            } else {
                                tvwMes.setText(R.string.regunsuccess);
                                tvwMes.setTextColor(getResources().getColor(R.color.red3));
                            }

                            // Runs in both branches, so a failed attempt leaves the form ready for
                            // another try.
                            prbLoad.setVisibility(View.GONE);
                            btnRegister.setEnabled(true);
                        }
                    });
                }
            }).start();
        } else if (v == btnBack) {
            finish();
        } else if (v == tbShowPass) {
            onClickShowPass();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys are the view ids turned into strings; onRestoreInstanceState reads the same keys
        // back.
        outState.putString("" + edtAccount.getId(), edtAccount.getText().toString());
        outState.putString("" + edtPassword.getId(), edtPassword.getText().toString());
        outState.putString("" + edtRePassword.getId(), edtRePassword.getText().toString());
        outState.putString("" + edtPhone.getId(), edtPhone.getText().toString());
        outState.putString("" + edtEmail.getId(), edtEmail.getText().toString());

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        edtAccount.setText(savedInstanceState.getString("" + edtAccount.getId()));
        edtPassword.setText(savedInstanceState.getString("" + edtPassword.getId()));
        edtRePassword.setText(savedInstanceState.getString("" + edtRePassword.getId()));
        edtPhone.setText(savedInstanceState.getString("" + edtPhone.getId()));
        edtEmail.setText(savedInstanceState.getString("" + edtEmail.getId()));

        // Runs after super has restored the views' own state, so the panel and password display
        // match the restored toggle.
        onClickShowPass();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the account field losing focus triggers the check; the trimmed text is sent even
        // when it is empty.
        if (v == edtAccount && !hasFocus) {
            // Display progress bar
            prbCheckUser.setVisibility(View.VISIBLE);

            values = new ArrayList<ObjValue>();
            values.add(new ObjValue("username", edtAccount.getText().toString().trim()));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        final boolean exists = AccountServer.isExistingUser(values);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A taken name gets the error icon and the accexisted message;
                                // otherwise the success display is shown on imgVAcc and tvwMes.
                                if (exists) {
                                    validate.errIconAndTextView(edtAccount, imgVAcc, tvwMes, R.string.accexisted);
                                } else {
                                    Validate.displayWhenTrue(imgVAcc, tvwMes);
                                }

                                // The check's progress bar is hidden in both outcomes.
                                prbCheckUser.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }).start();
        }
    }
}
