/*
 * Updates the local lesson file from the server in a background IntentService. It copies the file
 * named by the folderpath and fileName extras, opens the copy with Time, pulls lessons after the
 * newest stored id page by page from Php, then categories the same way, writing each page into the
 * copy. Only if some page was non-empty does the copy replace the original; otherwise it is
 * deleted.
 */
package vn.zenberel.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import vn.zenberel.extra.file.LbFile;
import vn.zenberel.obj.ObjCat;
import vn.zenberel.obj.ObjLession;
import vn.zenberel.php.Php;
import vn.zenberel.timer.Time;
import vn.zenberel.utils.SharePref;

public class LessionUpdateService extends IntentService {
	
	private static final String tag = LessionUpdateService.class.getName();
	
	protected String mFileName;
	protected String mFolderPath;
	protected boolean isRunning;
	
	
	
	public LessionUpdateService() {
		super("Downloader");
		this.isRunning = true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mFolderPath = intent.getStringExtra("folderpath");
		mFileName = intent.getStringExtra("fileName");
		
		
		Time time = null;	
		try{
			String tempFileName = mFolderPath + "/temp123_" + mFileName;			
			LbFile.copy(mFolderPath + "/" + mFileName, tempFileName);
			
			time = new Time(this, tempFileName);			
			int last_id = time.selectLessionLastId();
			
			Php php = new Php();
			
			ArrayList<ObjLession> arrLession = new ArrayList<ObjLession>();
			ArrayList<ObjCat> arrCat = new ArrayList<ObjCat>();
			boolean isHasResult = false;
			
			
			// Each page resumes after the id of its last lesson and an empty page ends the loop;
			// the saved date is whole days since the epoch, e.g. 172800000 ms gives 2.
			do{
				arrLession.clear();
				//Select lessions
				php.selectLessionsByLastId(arrLession, last_id);
				
				//Insert lessions vao File.
				
				time.insertLession(arrLession);
				
				if(arrLession.size() > 0) {
					last_id = arrLession.get(arrLession.size()-1).getId();
					isHasResult = true;
					
					SharePref prefs = new SharePref(this);
					prefs.set("update_lession_date", (int) (System.currentTimeMillis() / 86400000L));
				}
			}while(arrLession.size() > 0);
			
			// The start id is read back from the copy on each pass, so progress relies on
			// insertCategory storing the new rows.
			do{
				arrCat.clear();
				php.selectCategoryByLastId(arrCat, time.selectCategoryLastId());
				
				time.insertCategory(arrCat);
				if(arrCat.size() > 0) {
					isHasResult = true;
				}
			}while(arrCat.size() > 0);
			
			if(isHasResult) {
				LbFile.deleteFile(mFolderPath + "/"  + mFileName);
				LbFile.renameFile(tempFileName, mFolderPath + "/"  + mFileName);
			}
			else LbFile.deleteFile(tempFileName);
		}catch(Exception ex){
			Log.e(tag, ex.toString());
		}
		finally{
			if(time != null) time.close();
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
	
}
