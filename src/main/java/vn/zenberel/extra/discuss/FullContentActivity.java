/*
 * Edits a discussion post's text, with an optional voice clip, and returns both to the caller. A
 * logged-out user is sent to login, and text under 10 characters is refused. A post without a clip
 * returns at once. Otherwise a background thread asks the upload server for a name, uploads the
 * clip, deletes the local file and replaces attachment with the clip's URL before returning
 * "content" and "attachment" with RESULT_OK.
 */
package vn.zenberel.extra.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.zenberel.extra.R;
import vn.zenberel.extra.account.AccountUtil;
import vn.zenberel.extra.audio.LbSoundRecorder;
import vn.zenberel.extra.customview.CustomToast;
import vn.zenberel.extra.file.LbSdcard;
import vn.zenberel.extra.file.LbUploadFile;
import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.obj.LbCommon;
import vn.zenberel.extra.obj.Public;

public class FullContentActivity extends Activity implements View.OnClickListener{
	static final String tag = FullContentActivity.class.getCanonicalName();
	private String content = "";
	private Button btnVoice, btnDelete;
	private TextView tvwAttachment;
	private EditText edtContent;
	/**
	 * Holds a local path after recording, the server URL after a successful upload, or "" when
	 * there is no clip.
	 */
	String attachment = "";
	Button btnSend;
	ProgressBar prbLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fullcontent);
		
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		
		btnVoice = (Button)findViewById(R.id.btnVoice_FullContent);
		edtContent = (EditText)findViewById(R.id.edtContent_FullContent);
		tvwAttachment = (TextView)findViewById(R.id.tvwVoiceName_FullContent);
		btnDelete = (Button)findViewById(R.id.btnDeleteVoice_FullContent);
		btnSend = (Button)findViewById(R.id.btnSend_FullContent);
		prbLoad = (ProgressBar)findViewById(R.id.progressBar_FullContent);
		
		btnVoice.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		tvwAttachment.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		
		edtContent.setText(content);
	}
	
	/**
	 * Returns the current content and attachment in whichever form attachment is at that moment.
	 */
	final void finishActivityForResult(){
		Intent intentR = new Intent();
		intentR.putExtra("content", content);
		intentR.putExtra("attachment", attachment);
		setResult(RESULT_OK, intentR);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v==btnVoice){
			Intent i = new Intent(this, LbSoundRecorder.class);
			i.putExtra("audio_folder", LbCommon.APP_FOLDER_PATH);
			startActivityForResult(i, 1);
		}
		else if(v==btnDelete){
			tvwAttachment.setText("");
			tvwAttachment.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			attachment = "";
		}
		else if(v==btnSend){
			content = edtContent.getText().toString();
			if(Public.myUser == null){
				AccountUtil pUtil = new AccountUtil(this);
				pUtil.callLoginActivity(DiscussTabsMain.tag);
				return;
			}
			
			// The 10-character minimum applies even when a clip is attached.
			if (content.length() < 10){
				CustomToast.show(this, R.string.mes10char, CustomToast.LEFTBOTTOM);
			}
			else if(attachment==null || attachment.length()<=10){
				finishActivityForResult();
			}
			else{
				// Send and record stay disabled while the thread runs, so no second upload or
				// recording starts. The UI-thread block turns them back on.
				prbLoad.setVisibility(View.VISIBLE);
				btnVoice.setEnabled(false);
				btnSend.setEnabled(false);
				// Upload the recorded voice and replace the local path with its URL
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							String filename = LbHttp.httpGET_ASCI(LbCommon.upload_url+"index.php?action=filename");
							// LbHttp answers "null" when the request failed
							final boolean named = !filename.equals("null");
							// A returned name "42" becomes "voice-42.mp3". It is uploaded to
							// index.php and later addressed as upload_url + "file/voice-42.mp3".
							filename = "voice-"+filename+".mp3";
							LbUploadFile lbUploadFile = new LbUploadFile(
									LbCommon.upload_url+"index.php");
							// The && short-circuits, so a failed name request skips the upload
							// entirely.
							final boolean result = named && lbUploadFile
									.uploadFile(attachment, filename);
							if(result){
								LbSdcard lbSdcard = new LbSdcard();
								lbSdcard.deleteFile(attachment);
								attachment = LbCommon.upload_url+"file/"+filename;
							}
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Only an uploaded clip is sent; else the screen stays to try again
									if (result)
										finishActivityForResult();
									else
										CustomToast.show(FullContentActivity.this, R.string.upload_error, CustomToast.LEFTBOTTOM);
									prbLoad.setVisibility(View.GONE);
									btnVoice.setEnabled(true);
									btnSend.setEnabled(true);
								}
							});
						} catch (Exception e) {
							Log.e(tag, e.toString());
						}
					}
				}).start();
				
			}
		}
	}
	
	/**
	 * Closes without setting a result, so the caller gets the default cancelled result.
	 */
	public void onCancelClick(View v){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the recorder started by btnVoice. A new "file_path" replaces any
		// earlier clip.
		if(resultCode==RESULT_OK && requestCode == 1){
			attachment = data.getStringExtra("file_path");
			
			tvwAttachment.setText(getString(R.string.sound));
			btnDelete.setVisibility(View.VISIBLE);
			tvwAttachment.setVisibility(View.VISIBLE);
		}
	}
}
