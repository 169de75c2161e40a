/*
 * Lets the logged-in user change their password. onClick validates the form and checks the typed
 * old password against the in-memory Public.myUser. It then sends the username, current password
 * and new password to AccountServer.update on a worker thread, and the result comes back through
 * mHandler. On success the new password is written to both LbSharePref and Public.myUser, so later
 * checks use it. The show-password checkbox switches all three fields between shown and hidden and
 * hides the re-entry panel, which also drops the re-entry checks from validation.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import vn.zenberel.extra.PasswordField;
import vn.zenberel.extra.R;
import vn.zenberel.extra.action.Validate;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.sharepref.LbSharePref;

public class ChangePassActivity extends Activity implements View.OnClickListener{
    private static final String	tag			= ChangePassActivity.class.getCanonicalName();
    private ImageView			imgVPassOld, imgVPassNew;
    private ImageView			imgVRePass;
    private FrameLayout			fltPanelRePass;
    private EditText			edtPasswordOld;
    private EditText			edtPasswordNew;
    private EditText			edtRePassword;
    private Button				btnSubmit;
    private Button				btnBack;
    private CheckBox			ckbShowPass;
    private Validate			validate;
    ProgressBar					prbLoader;
    LbSharePref					sp;
    TextView					tvwMes;
    
    /**
     * Built when the activity is constructed on the main thread, so runnables the update thread
     * posts here run on the UI thread, where the views may be touched.
     */
    Handler						mHandler	= new Handler();
    /**
     * Rebuilt on every valid submit and then read by the update thread; it holds the username, the
     * stored current password and the new password.
     */
    ArrayList<ObjValue>			values		= null;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while inflating or binding views is only logged, so later handlers run with
        // whichever fields were found.
        try {
            setContentView(R.layout.changepass);
            
            sp = new LbSharePref(this);
            
            validate = new Validate(this);
            prbLoader = (ProgressBar) findViewById(R.id.prbLoad_CPassActivity);
            edtPasswordOld = (EditText) findViewById(R.id.edtPasswordOld_CPassActivity);
            edtPasswordNew = (EditText) findViewById(R.id.edtPasswordNew_CPassActivity);
            edtRePassword = (EditText) findViewById(R.id.edtRePassword_CPassActivity);
            imgVPassOld = (ImageView) findViewById(R.id.imgValidatePassOld_CPassActivity);
            imgVPassNew = (ImageView) findViewById(R.id.imgValidatePassNew_CPassActivity);
            imgVRePass = (ImageView) findViewById(R.id.imgValidateRePass_CPassActivity);
            ckbShowPass = (CheckBox) findViewById(R.id.ckShowPass_CPassActivity);
            tvwMes = (TextView) findViewById(R.id.tvwMes_CPassActivity);
            btnSubmit = (Button) findViewById(R.id.btnSubmit_CPassActivity);
            btnBack = (Button) findViewById(R.id.btnBack_CPassActivity);
            fltPanelRePass = (FrameLayout) findViewById(R.id.fltPanelRePass_CPassActivity);
            
            btnSubmit.setOnClickListener(this);
            btnBack.setOnClickListener(this);
            ckbShowPass.setOnClickListener(this);
            setFont();
        }
        catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }
    // Set font for old pass, new pass and re pass.
    private void setFont () {
        edtPasswordOld.setTypeface(Typeface.SANS_SERIF);
        edtPasswordNew.setTypeface(Typeface.SANS_SERIF);
        edtRePassword.setTypeface(Typeface.SANS_SERIF);
    }
    @Override
    public void onClick (View v) {
        if (v == btnSubmit) {
            // Checks run in order and stop at the first failure, so only one field is flagged at a
            // time: old, then new, then re-entry and its match (only while the panel shows), then
            // the old password against the logged-in user.
            Boolean res;
            // required fields.
            if (!validate.requiredField(edtPasswordOld, imgVPassOld)) {
                res = false;
            } else if (!validate.requiredField(edtPasswordNew, imgVPassNew)) {
                res = false;
            }
            // check cho phep viet pass.
            else if (!ckbShowPass.isChecked()) {// not checked.
                if (!validate.requiredField(edtRePassword, imgVRePass)) {
                    res = false;
                } else if (!validate.compareField(edtPasswordNew, edtRePassword, imgVRePass, tvwMes, R.string.mes_repass_incorrect)) {
                    res = false;
                } else {
                    // Compared after trimming against the logged-in user's in-memory password, so
                    // Public.myUser must be non-null here; for example, typing " abc " matches a
                    // stored "abc".
                    res = edtPasswordOld.getText().toString().trim().equals(Public.myUser.getPassword());
                    if (!res) {
                        validate.errIconAndTextView(edtPasswordOld, imgVPassOld, tvwMes, R.string.passoldsai);
                        res = false;
                    } else {
                        Validate.displayWhenTrue(imgVPassOld, tvwMes);
                        tvwMes.setText("");
                        res = true;
                    }
                }
            }
            else {// checked
                res = edtPasswordOld.getText().toString().trim().equals(Public.myUser.getPassword());
                if (!res) {
                    validate.errIconAndTextView(edtPasswordOld, imgVPassOld, tvwMes, R.string.passoldsai);
                    res = false;
                } else {
                    Validate.displayWhenTrue(imgVPassOld, tvwMes);
                    tvwMes.setText("");
                    res = true;
                }
            }
            if (res) {
                // Read untrimmed, unlike the old-password check, so any spaces typed become part
                // of the new password.
                final String newPass = edtPasswordNew.getText().toString();
                
                values = new ArrayList<ObjValue>();
                values.add(new ObjValue("username", Public.myUser.getUsername()));
                // Sends the stored password rather than the typed one; the check above has already
                // made them equal up to trimming.
                values.add(new ObjValue("password", Public.myUser.getPassword()));
                values.add(new ObjValue("newpassword", newPass));
                
                tvwMes.setText(R.string.dangxuly);
                tvwMes.setTextColor(getResources().getColor(R.color.black));
                prbLoader.setVisibility(View.VISIBLE);
                
                // The request itself runs on a fresh thread so the network call stays off the UI
                // thread.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run () {
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run () {
                                final ObjUser user = AccountServer.update(values);
                                
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run () {
                                        // A non-null user means the server accepted the change.
                                        // Storing the new password in preferences and in
                                        // Public.myUser makes the next old-password check compare
                                        // against it. The loader is hidden on both outcomes.
                                        if (user != null) {
                                            sp.setPassWord(newPass);
                                            Public.myUser.setPassword(newPass);
                                            tvwMes.setText(R.string.updatesuccess);
                                            tvwMes.setTextColor(getResources().getColor(R.color.green3));
                                        } else {
                                            tvwMes.setText(R.string.updateunsuccess);
                                            tvwMes.setTextColor(getResources().getColor(R.color.red3));
                                        }
                                        prbLoader.setVisibility(View.GONE);
                                    }
                                });
                                
                            }
                        }).start();
                    }
                });
            }
        } else if (v == btnBack) {
            finish();
        }
        else if (v == ckbShowPass) {
            onClickShowPass();
        }
    }
    /**
     * Checked shows the passwords and hides the re-entry panel; the helper receives the negated
     * checkbox state. setFont runs after the three calls so the fields end up sans-serif whatever
     * the toggle changed.
     */
    private void onClickShowPass () {
        // neu ckbShowPass checked. an edtRePassword.
        PasswordField.showHidePasswordField(ckbShowPass.isChecked() == false, edtPasswordOld);
        PasswordField.showHidePasswordField(ckbShowPass.isChecked() == false, edtPasswordNew);
        PasswordField.showHidePasswordField(ckbShowPass.isChecked() == false, edtRePassword);
        setFont();
        if (ckbShowPass.isChecked()) {
            fltPanelRePass.setVisibility(View.GONE);
        } else {
            fltPanelRePass.setVisibility(View.VISIBLE);
        }
        
    }
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is keyed by its view id written as a decimal string, and restore reads it
        // back with the same key.
        outState.putString(edtPasswordNew.getId() + "", edtPasswordNew.getText().toString());
        outState.putString(edtPasswordOld.getId() + "", edtPasswordOld.getText().toString());
        outState.putString(edtRePassword.getId() + "", edtRePassword.getText().toString());
    }
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        edtPasswordNew.setText(savedInstanceState.getString(edtPasswordNew.getId() + ""));
        edtPasswordOld.setText(savedInstanceState.getString(edtPasswordOld.getId() + ""));
        edtRePassword.setText(savedInstanceState.getString(edtRePassword.getId() + ""));
        // Re-applies show/hide and the panel visibility to match the checkbox after the text is
        // put back.
        onClickShowPass();
    }
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Both branches hand the key to the default handling, so back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
