/*
 * Shows and edits the logged-in user's profile held in Public.myUser: username, email, phone and
 * avatar image. fillValue fills the fields and loads the avatar with the Universal Image Loader,
 * from onCreate and again after the avatar screen returns. Submit sends username and password from
 * Public.myUser with the typed phone and email to AccountServer.update on a worker thread, and
 * copies the phone and email back into Public.myUser when the result is non-null. The restored
 * flag links state restore to fillValue so typed email and phone are kept over the stored ones.
 */
package vn.zenberel.extra.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.imgloader.BaseActivity;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared singleton loader; it is initialised in onCreate before the first displayImage call in
     * fillValue.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Handler mHandler = new Handler();

    private Button btnBack, btnSubmit, btnChangePass, btnChangeAvata;
    private TextView tvwAccount;
    EditText edtEmail, edtPhone;
    private ImageView imgAvatar;

    ProgressBar prbLoader;
    TextView tvwMes;

    /**
     * Parameters for the update request, rebuilt on each submit and read by the worker thread.
     */
    ArrayList<ObjValue> values = null;
    // Set once the typed email and phone are restored, so that the fill does not overwrite them.
    private boolean restored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);

        // Find views
        tvwAccount = (TextView) findViewById(R.id.tvwAccount_UpdateActivity);
        tvwMes = (TextView) findViewById(R.id.tvwMes_UpdateActivity);
        edtEmail = (EditText) findViewById(R.id.edtEmail_UpdateActivity);
        edtPhone = (EditText) findViewById(R.id.edtPhone_UpdateActivity);
        btnSubmit = (Button) findViewById(R.id.btnSubmit_UpdateActivity);
        btnChangePass = (Button) findViewById(R.id.btnChangePass_UpdateActivity);
        btnBack = (Button) findViewById(R.id.btnBack_UpdateActivity);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar_UpdateActivity);
        prbLoader = (ProgressBar) findViewById(R.id.prbLoader_UpdateActivityy);
        btnChangeAvata = (Button) findViewById(R.id.btnChangeAvata_UpdateActivity);

        // Listener
        imgAvatar.setOnClickListener(this);
        btnChangeAvata.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Image
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Display options from ImgLoaderInit, used for every avatar load in fillValue.
        options = ImgLoaderInit.initOption();

        // fillValue runs again from onActivityResult after the avatar screen returns.
        fillValue();
    }

    /**
     * Reads Public.myUser once, when called. The worker only builds the avatar address, then posts
     * all widget updates to the main thread: the username always, email and phone only when not
     * restored, and the avatar image.
     */
    private void fillValue() {
        final ObjUser user = Public.myUser;

        tvwMes.setText(R.string.dangxuly);

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // The address is a fixed base followed by the user's avatar value.
                    final String avatar_url = "http://media.example/users/" + user.getAvatar();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvwAccount.setText(user.getUsername());

                            if (!restored) {
                                edtEmail.setText(user.getEmail());
                                edtPhone.setText(user.getPhone());
                            }
                            tvwMes.setText("");

                            // The fade_in animation is started only in onLoadingComplete, so it
                            // plays only when an image has loaded.
                            imageLoader.displayImage(avatar_url, imgAvatar, options,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                Bitmap loadedImage) {
                                            Animation anim = AnimationUtils.loadAnimation(
                                                    UpdateActivity.this, R.anim.fade_in);
                                            imgAvatar.setAnimation(anim);
                                            anim.start();
                                        }
                                    });

                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // Credentials come from Public.myUser. Phone and email are sent as typed, untrimmed.
            values = new ArrayList<ObjValue>();
            values.add(new ObjValue("username", Public.myUser.getUsername()));
            values.add(new ObjValue("password", Public.myUser.getPassword()));
            values.add(new ObjValue("phone", edtPhone.getText().toString()));
            values.add(new ObjValue("email", edtEmail.getText().toString()));

            prbLoader.setVisibility(View.VISIBLE);
            tvwMes.setText(R.string.dangxuly);
            tvwMes.setTextColor(getResources().getColor(R.color.black));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        // A non-null result means success; the returned user is not used beyond
                        // that check.
                        final ObjUser user = AccountServer.update(values);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (user != null) {
                                    // Reads the fields again at callback time rather than the
                                    // values sent, so edits made while the request ran are the
                                    // ones stored in Public.myUser.
                                    Public.myUser.setPhone(edtPhone.getText().toString());
                                    Public.myUser.setEmail(edtEmail.getText().toString());

                                    tvwMes.setText(R.string.updatesuccess);
                                    tvwMes.setTextColor(getResources().getColor(R.color.green3));
                                } else {
                                    tvwMes.setText(R.string.updateunsuccess);
                                    tvwMes.setTextColor(getResources().getColor(R.color.red3));
                                }

                                // Hidden after both success and failure.
                                prbLoader.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        } else if (v == btnBack) {
            finish();
        } else if (v == imgAvatar || v == btnChangeAvata) {
            Intent myIntent = new Intent(this, AvataCameraActivity.class);
            // Request code 1 is what onActivityResult matches to reload the profile and avatar.
            startActivityForResult(myIntent, 1);
        } else if (v == btnChangePass) {
            Intent cPassIntent = new Intent(this, ChangePassActivity.class);
            startActivity(cPassIntent);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only email and phone are saved, because the username is reloaded from Public.myUser by
        // fillValue.
        outState.putString("" + edtEmail.getId(), edtEmail.getText().toString());
        outState.putString("" + edtPhone.getId(), edtPhone.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        edtEmail.setText(savedInstanceState.getString("" + edtEmail.getId()));
        edtPhone.setText(savedInstanceState.getString("" + edtPhone.getId()));
        // Tells fillValue's UI callback to leave the restored email and phone as they are.
        restored = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // finish closes the screen on Back, and the key still goes on to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever result code the avatar screen returned.
        if (requestCode == 1) {
            fillValue();
        }
    }
}
