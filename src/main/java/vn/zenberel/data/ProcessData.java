/*
 * Hands HTML content to a ProcessSpotlightData, which adds its sentences to the caller's list;
 * nothing is added when the list is null.
 */
package vn.zenberel.data;

import android.app.Activity;

import java.util.ArrayList;

public class ProcessData {
	protected Activity mActivity=null;
	protected String mPackageName="";
	
	public ProcessData(Activity activity){
		mActivity = activity;
		// package name
		mPackageName = mActivity.getPackageName();
		// The fixed value replaces the real package name, so the check in getSentences always
		// matches.
		mPackageName="vn.bradadex.application5";
	}

	public void getSentences(ArrayList<String> arrSentence, String contentHtml){
		
		if(arrSentence!=null)
		{

			if (mPackageName.matches("vn.bradadex.application5")) {
				ProcessSpotlightData spt = new ProcessSpotlightData(mActivity);
				spt.getSentences(arrSentence, contentHtml);
			}
		}
	}

}
