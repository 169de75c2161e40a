/*
 * Returns the index of the first tab whose user id equals objUser's id, or -1 when none matches or
 * either argument is null.
 */
package vn.zenberel.extra.discuss;

import java.util.List;

import vn.zenberel.extra.obj.ObjUser;

public final class DiscussUtil {
	public static int checkUser(List<ObjArg> arrArg, ObjUser objUser){
		if(arrArg == null || objUser == null)
			return -1;
		int length = arrArg.size();
		for (int i = 0; i < length; i++) {
			ObjUser user = arrArg.get(i).getObjUser();
			if(user==null)
				continue;
			if(user.getId() == objUser.getId()){
				return i;
			}
		}
		return -1;
	}
}
