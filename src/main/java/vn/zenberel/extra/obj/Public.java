/*
 * Global mutable holders: the current user, which starts null, and a shared ObjAppContent whose
 * app_id the payment screens read.
 */
package vn.zenberel.extra.obj;

public final class Public {
	public static ObjUser myUser = null;
	public static ObjAppContent appContent = new ObjAppContent();
}
