/*
 * Lets the user change their avatar, either by taking a camera photo or by picking one of the
 * server's default avatars, and then saves the choice. A camera photo lands in bitmap and must be
 * confirmed through the commitment checkbox or dialog before OK is enabled. A default pick sets
 * avatar_name and clears bitmap. Pressing OK starts a worker thread that uploads the bitmap if
 * there is one, sends the new avatar path with the user's credentials to AccountServer, and posts
 * the outcome back to the UI thread. On start, the current avatar of Public.myUser is shown
 * through the shared ImageLoader.
 */
package vn.zenberel.extra.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import vn.zenberel.extra.R;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.dialog.ConfirmDialog;
import vn.zenberel.extra.dialog.SelectAvataDialog;
import vn.zenberel.extra.file.LbUploadFile;
import vn.zenberel.extra.imgloader.BaseActivity;
import vn.zenberel.extra.imgloader.ImgLoaderInit;
import vn.zenberel.extra.obj.ObjUser;
import vn.zenberel.extra.obj.ObjValue;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.server.AccountServer;
import vn.zenberel.extra.server.AvatarServer;

/**
 * Class này cho phép chụp ảnh từ camera.
 */
public class AvataCameraActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = AvataCameraActivity.class.getCanonicalName();
	ImageView imgAvatar;
	Button btnOK;
	Button btnClose;
	TextView tvwMess;
	ProgressBar prbLoader;
	/**
	 * Camera thumbnail awaiting upload; it is null when no photo is taken or after a default
	 * avatar is picked, which makes OK skip the upload.
	 */
	Bitmap bitmap = null;
	/**
	 * Names of the default avatars, fetched once and then reused; the list is also the lock that
	 * keeps two fetches from running at the same time.
	 */
	ArrayList<String> arrAvatar = new ArrayList<String>();
	/**
	 * Server-side avatar path to save; it stays empty until a photo is uploaded or a default is
	 * picked, and while it is empty OK just resets the buttons without saving.
	 */
	String avatar_name = "";
	private CheckBox ckbReaded;
	private Button btnReaded;
	private Button btnCameraAvata;
	private Button btnSdcardAvata;
	private Button btnChoiceAvata;
	private DisplayImageOptions options;
	int index = -1;

	SelectAvataDialog selectAvataDialog;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ConfirmDialog dialogCommitment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatacamera);
		btnReaded = (Button) findViewById(R.id.btnReaded_AvataCamera);
		ckbReaded = (CheckBox) findViewById(R.id.ckbReaded_AvataCamera);
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar_AvataCamera);
		btnCameraAvata = (Button) findViewById(R.id.btnCameraAvata_AvataCamera);
		btnSdcardAvata = (Button) findViewById(R.id.btnSdcardAvata_AvataCamera);
		btnChoiceAvata = (Button) findViewById(R.id.btnChoiceAvata_AvataCamera);
		btnOK = (Button) findViewById(R.id.btnOk_AvataCamera);
		btnClose = (Button) findViewById(R.id.btnClose_AvataCamera);
		prbLoader = (ProgressBar) findViewById(R.id.prbLoader_AvataCamera);
		tvwMess = (TextView) findViewById(R.id.tvwMes_AvataCamera);

		// set sự kiện
		ckbReaded.setOnClickListener(this);
		btnReaded.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnCameraAvata.setOnClickListener(this);
		btnChoiceAvata.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		btnSdcardAvata.setOnClickListener(this);

		// The loader is set up with the default configuration before any displayImage call in this
		// Activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = ImgLoaderInit.initOption();

		ObjUser objUser = Public.myUser;
		if (objUser != null) {
			// The stored avatar value is a path appended to the avatar host, the same form that
			// avatar_name takes.
			String avatarUrl = "http://avatars.example/users/" + objUser.getAvatar();
			imageLoader.displayImage(avatarUrl, imgAvatar, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(AvataCameraActivity.this, R.anim.fade_in);
					imgAvatar.setAnimation(anim);
					anim.start();
				}
			});
		}
	}

	/*
	 * bắt sự kiện khi các thành phần view bị click.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnOK) {
			// Close is disabled while the upload runs so the screen is not closed mid-request;
			// every failure or no-change branch enables it again.
			btnClose.setEnabled(false);
			btnOK.setText(getString(R.string.uploading));
			prbLoader.setVisibility(View.VISIBLE);
			tvwMess.setText(R.string.dangxuly);

			// The upload and the server update run off the UI thread, and all view changes from it
			// go through runOnUiThread.
			Thread upload_avatar = new Thread(new Runnable() {
				@Override
				public void run() {
					ObjUser objUser = Public.myUser;
					// Starts true so that a default pick, which uploads nothing, still counts as
					// successful.
					boolean isUpdateAvatar = true;// xác nhận update thành công hay không
					if (bitmap != null) {// nếu chọn hình từ cammera
						String userName = objUser.getUsername();
						// The file is named after the username, so each new photo replaces the
						// previous upload under the same path.
						String filename = userName + ".png";
						avatar_name = "avatar/" + filename;
						String url = AvatarServer.upload_url;

						LbUploadFile uploadFile = new LbUploadFile(url);
						isUpdateAvatar = uploadFile.uploadFile(bitmap, filename);
						// Both caches are cleared because the new image has the same URL as the
						// old one and would otherwise be served from the cache.
						imageLoader.clearDiscCache();
						imageLoader.clearMemoryCache();

					}

					if (!avatar_name.equals("")) {// kiểm tra avatar có thay
													// đổi không
						if (isUpdateAvatar) {
							objUser.setAvatar(avatar_name);
							ArrayList<ObjValue> arrValue = new ArrayList<ObjValue>();
							arrValue.add(new ObjValue("avatar", objUser.getAvatar()));
							arrValue.add(new ObjValue("username", objUser.getUsername()));
							arrValue.add(new ObjValue("password", objUser.getPassword()));
							// The update sends the avatar together with the username and password
							// as name/value pairs.
							AccountServer.update(arrValue);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvwMess.setText("");
									finish();
								}
							});
						} else {
							// A failed upload keeps bitmap and avatar_name, so pressing Retry
							// repeats the same upload.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									btnClose.setEnabled(true);
									btnOK.setEnabled(true);
									btnOK.setText(getString(R.string.retry));
									tvwMess.setText(R.string.upload_error);
									tvwMess.setTextColor(getResources().getColor(R.color.red3));
									prbLoader.setVisibility(View.GONE);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btnClose.setEnabled(true);
								btnOK.setEnabled(true);
								prbLoader.setVisibility(View.GONE);
								btnOK.setText(getString(R.string.finish));
								tvwMess.setText("");
							}
						});
					}

				}
			});
			upload_avatar.start();

		} else if (v == btnClose) {
			finish();// giải phóng activity

		} else if (v == btnReaded) {
			if (dialogCommitment == null)
				dialogCommitment = new ConfirmDialog(AvataCameraActivity.this, new OnCommitmentDialog(), R.string.camketbutton,
						R.string.camketnoidung, R.drawable.ico_acc, R.string.ok, false, true);
			if (!dialogCommitment.isShowing()) dialogCommitment.show();

		} else if (v == ckbReaded) {// hiện ảnh khi check vào
			// hien thi tranh
			if (bitmap != null) {
				// Only a camera photo is affected: it is shown again and OK follows the checked
				// state.
				imgAvatar.setImageBitmap(bitmap);

				if (ckbReaded.isChecked()) {
					btnOK.setEnabled(true);
				} else {
					btnOK.setEnabled(false);
				}
			}

		} else if (v == btnChoiceAvata) {// click chọn avatar default
			// Dropping the photo makes the OK path save the chosen default instead of uploading.
			bitmap = null;
			tvwMess.setText(R.string.dangxuly);
			Thread avt_Thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Holding the list's lock while fetching means a second tap waits and then
					// finds the list already filled instead of fetching again.
					synchronized (arrAvatar) {
						// lấy url xong mới đc thoát ra
						if (arrAvatar.size() == 0) {
							AvatarServer avatarServer = new AvatarServer();
							avatarServer.getListAvatarDefault(arrAvatar);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is built once over arrAvatar, so later openings reuse
								// it with the same list.
								if (selectAvataDialog == null)
									selectAvataDialog = new SelectAvataDialog(AvataCameraActivity.this,
											new OnSelectAvataDialogListener(), arrAvatar);

								if (!selectAvataDialog.isShowing()) {
									selectAvataDialog.show();
								}
								tvwMess.setText("");
							}
						});

					}

				}
			});
			avt_Thread.start();

		} else if ((v == btnCameraAvata) || (v == imgAvatar)) {
			// mở camera để chụp ảnh
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no output file given, the camera returns a small bitmap in the data extra of
			// the result, which onActivityResult reads.
			startActivityForResult(i, 0);
		} else if (v == btnSdcardAvata) {
			CustomToast.showRandom(this, R.string.comingsoon);
		}
	}

	// xử lý các sự kiện khi chụp xong camera
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is handled the same way, and a cancelled capture leaves the current
		// state untouched.
		if (resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();
			bitmap = (Bitmap) extras.get("data");

			btnReaded.setVisibility(View.VISIBLE);
			ckbReaded.setVisibility(View.VISIBLE);

			// OK starts disabled and labelled Upload until the commitment checkbox is ticked.
			btnOK.setEnabled(false);
			btnOK.setText(getString(R.string.upload));

			if (bitmap != null) {
				imgAvatar.setImageBitmap(bitmap);

				if (ckbReaded.isChecked()) {
					btnOK.setEnabled(true);
				} else {
					btnOK.setEnabled(false);
				}
			}
		}
	}

	// lưu trạng thái ckbReaded
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The checkbox's view id, turned into a string, is the bundle key, so the restore step
		// must build the same key.
		outState.putBoolean(ckbReaded.getId() + "", ckbReaded.isChecked());

	}

	// đọc lại trạng thái ckbReaded
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ckbReaded.setChecked(savedInstanceState.getBoolean(ckbReaded.getId() + ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();
	}

	// xử lý sự kiện khi click nút back trên phone dể finish();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the event; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * khi click chọn dialog cho camket hình ảnh trong chuc năng chụp hình đại
	 * diện
	 */
	private final class OnCommitmentDialog implements ConfirmDialog.ReadyListener {
		@Override
		public void onOk() {
			// Confirming the commitment ticks the checkbox and therefore always enables OK.
			ckbReaded.setChecked(true);

			if (ckbReaded.isChecked()) {
				btnOK.setEnabled(true);
			} else {
				btnOK.setEnabled(false);
			}
		}
	}

	/* khi click chọn 1 ảnh avatar có sẵn */
	private final class OnSelectAvataDialogListener implements SelectAvataDialog.ReadyListener {
		@Override
		public void onItemClick(final int i) {
			// avatar_name is set at once, but OK is enabled and relabelled Finish only after the
			// preview finishes loading.
			avatar_name = arrAvatar.get(i);
			String url = "http://avatars.example/users/" + avatar_name;

			imageLoader.displayImage(url, imgAvatar, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					index = i;
					// A default avatar needs no commitment, so the checkbox and its button are
					// hidden.
					btnReaded.setVisibility(View.GONE);
					ckbReaded.setVisibility(View.GONE);
					btnOK.setEnabled(true);
					btnOK.setText(R.string.finish);
					Animation anim = AnimationUtils.loadAnimation(AvataCameraActivity.this, R.anim.fade_in);
					imgAvatar.setAnimation(anim);
					anim.start();
				}
			});
		}

	}
}
