/*
 * Signs a user in. On creation a worker thread prefills the account and password from saved
 * preferences, or from a device-id lookup when none are saved. The login button validates both
 * fields and then calls AccountServer.login off the UI thread with device and app details. A
 * successful result becomes Public.myUser, carrying the typed password, is saved through
 * AccountUtil with the remember choice, and closes the activity. A refusal or an exception shows
 * the same failure message. The restored flag keeps the late-arriving prefill from overwriting
 * text brought back after recreation.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import vn.zenberel.extra.PasswordField;
import vn.zenberel.extra.R;
import vn.zenberel.extra.action.Validate;
import vn.zenberel.extra.device.Device;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.sharepref.LbSharePref;

/**
 * This class create for controller interface of LoginActivity.
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener{
    
    
    public static final String	tag	= LoginActivity.class.getCanonicalName();			// tag of Activity
    Button						btnLogin;		// button to connect to server
    private Button				btnBack;
    TextView					tvwMes;			// show messages
    ObjUser						objUser;		// -> is object of class ObjUser (model)
    ProgressBar					proLoad;		// is wheeling : Loading data...
    EditText					edtAccount;		// Account of user
    CheckBox					cbRemember;
    EditText					edtPassword;
    private Button 				btnRegister;
    private ToggleButton		tbShowPass;
    private ImageView			imgVAcc;
    private ImageView			imgVPass;
    private Validate			validate;
    private boolean				restored	= false;	// fields restored after a rotation: the fill leaves them
    
    /**
     * override onCreate for controller view of LoginActivity.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        try {
            validate = new Validate(this);
            edtAccount = (EditText) findViewById(R.id.edtAccount_LoginActivity);
            edtPassword = (EditText) findViewById(R.id.edtPassword_LoginActivity);
            cbRemember = (CheckBox) findViewById(R.id.cbRemember_LoginActivity);
            tbShowPass = (ToggleButton) findViewById(R.id.tbShowPass_LoginActivity);
            btnLogin = (Button) findViewById(R.id.btnLogin_LoginActivity);
            btnBack = (Button) findViewById(R.id.btnBack_LoginActivity);
            btnRegister = (Button) findViewById(R.id.btnRegister_LoginActivity);
            imgVAcc = (ImageView) findViewById(R.id.imgValidateAcc_LoginActivity);
            imgVPass = (ImageView) findViewById(R.id.imgValidatePass_LoginActivity);
            tvwMes = (TextView) findViewById(R.id.tvwMes_LoginActivity);
            proLoad = (ProgressBar) findViewById(R.id.progressBar_LoginActivity);
            
            
            btnLogin.setOnClickListener(this);
            btnRegister.setOnClickListener(this);
            tbShowPass.setOnClickListener(this);
            btnBack.setOnClickListener(this);
        }
        catch (Exception e) {
            Log.e(tag, e.toString());
        }
        setFont();
        // Prefill runs on a worker thread because the lookups may be slow; the fields are touched
        // only inside runOnUiThread.
        new Thread(new Runnable() {
            
            @Override
            public void run () {
                AccountUtil acc = new AccountUtil(LoginActivity.this);
                // Saved preferences are tried first; only when they give no user is a lookup by
                // device id made.
                objUser = acc.getUserInSharePref();
                if(objUser == null){
                    objUser = acc.getUserByDeviceId();
                }
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run () {
                        // Skipped once onRestoreInstanceState has put back the user's own text.
                        // The password is filled only when one is known.
                        if(objUser != null && !restored){
                            edtAccount.setText(objUser.getUsername());
                            if(objUser.getPassword() != null){
                                edtPassword.setText(objUser.getPassword());
                            }
                            
                            // The remember box is only ever ticked here, when auto-login was
                            // stored; it is never cleared.
                            if(new LbSharePref(LoginActivity.this).isAutoLogin())
                                cbRemember.setChecked(true);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Set font for edit text edtPassword.
     */
    private void setFont () {
        // Called again after every show/hide toggle and after restore, so the password field keeps
        // the sans-serif face.
        edtPassword.setTypeface(Typeface.SANS_SERIF);
    }
    @Override
    public void onClick (final View v) {
        if(v == btnLogin){
            Boolean res;
            // check required fields
            if (!validate.requiredField(edtAccount, imgVAcc)) {
                res = false;
            } else if (!validate.requiredField(edtPassword, imgVPass)) {
                res = false;
            } else {
                res = true;
            }
            
            if (res) {
                // res = true : username and password not blank.
                
                final String username = edtAccount.getText().toString();
                // Both values are read on the UI thread before the worker starts, and the worker
                // uses only these copies.
                final String password = edtPassword.getText().toString();
                proLoad.setVisibility(View.VISIBLE);
                tvwMes.setText(R.string.dangxuly);
                tvwMes.setTextColor(getResources().getColor(R.color.black));
                // Disabled until the request ends so repeated taps cannot start parallel logins;
                // both the result path and the exception path enable it again.
                btnLogin.setEnabled(false);
                new Thread(new Runnable() {
                    
                    @Override
                    public void run () {
                        try {
                            String device_id = new Device(LoginActivity.this).getDeviceId();
                            String device_name = Build.MODEL;
                            String os_version = Build.VERSION.RELEASE;
                            
                            // Stays -1 when no app content has been loaded.
                            int app_id = -1;
                            if(Public.appContent != null)
                                app_id = Public.appContent.getApp_id();
                            
                            // This local shadows the objUser field. A null result means the server
                            // refused the login.
                            final ObjUser objUser = AccountServer.login(username, password, app_id, device_id, device_name, os_version);
                            
                            // Display the results on UI
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run () {
                                    if (objUser != null) {
                                        tvwMes.setText("");
                                        // The typed password is kept on the user object because
                                        // ChangePassActivity compares the old password against
                                        // Public.myUser.getPassword().
                                        objUser.setPassword(password);  //set Password in objUser.
                                        Public.myUser = objUser;
                                        
                                        AccountUtil acc = new AccountUtil(LoginActivity.this);
                                        // The remember checkbox is read when the result arrives,
                                        // not when login was pressed.
                                        acc.setUserToSharePref(Public.myUser, cbRemember.isChecked());
                                        // finish current activity.
                                        finish();
                                    } else {
                                        tvwMes.setText(R.string.loginunsuccess);
                                        tvwMes.setTextColor(getResources().getColor(R.color.red3));
                                    }
                                    btnLogin.setEnabled(true);
                                    proLoad.setVisibility(View.GONE);
                                }
                            });
                        }
                        catch (Exception ex) {
                            // Any exception in the request is treated like a refusal: same
                            // message, button enabled again, loader hidden.
                            Log.e(tag, ex.toString());
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run () {
                                    tvwMes.setText(R.string.loginunsuccess);
                                    tvwMes.setTextColor(getResources().getColor(R.color.red3));
                                    btnLogin.setEnabled(true);
                                    proLoad.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();
                
            }
        } else if (v == tbShowPass) { // toggle show password
            // Passes the toggle's own checked state; setFont follows so the face survives the
            // switch.
            PasswordField.showHidePasswordField(tbShowPass.isChecked(), edtPassword);
            setFont();
        } else if (v == btnBack){
            finish();
        } else if (v == btnRegister){
            Intent i = new Intent(this, RegisterActivity.class);
            startActivity(i);
        }
    }
    
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(edtAccount.getId() + "",edtAccount.getText().toString());
        outState.putString(edtPassword.getId() + "", edtPassword.getText().toString());
        outState.putBoolean(cbRemember.getId() + "", cbRemember.isChecked());
    }
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        edtAccount.setText(savedInstanceState.getString(edtAccount.getId() + ""));
        edtPassword.setText(savedInstanceState.getString(edtPassword.getId() + ""));
        cbRemember.setChecked(savedInstanceState.getBoolean(cbRemember.getId() + ""));
        // Set after the text is put back so a prefill arriving later leaves these values in place.
        restored = true;
        PasswordField.showHidePasswordField(tbShowPass.isChecked(), edtPassword);
        setFont();
    }
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes explicitly on back, then still passes the key to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
