/*
 * Holds one pager tab's data: the chat partner (null for the message list), its fragment, its
 * title and the broadcast action name given for that tab.
 */
package vn.zenberel.extra.discuss;

import android.support.v4.app.Fragment;

import vn.zenberel.extra.obj.ObjUser;

public final class ObjArg {
	private ObjUser objUser;
	private Fragment fragment;
	private String broacast_action;
	private String title;

	public ObjArg(ObjUser objUser, Fragment fragment, String title, String broadcaseName) {
		this.objUser = objUser;
		this.fragment = fragment;
		this.title = title;
		this.broacast_action = broadcaseName;
	}

	public final String getTitle() {
		return title;
	}

	public final ObjUser getObjUser() {
		return objUser;
	}

	public final Fragment getFragment() {
		return fragment;
	}

}
