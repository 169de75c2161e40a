/*
 * Builds every portal request: requestHttp adds app_id and user_id from Public when the query
 * lacks them, passes the query through LbEcrypt's encrypt, and returns the GET reply.
 */
package vn.zenberel.extra.server;

import vn.zenberel.extra.http.LbHttp;
import vn.zenberel.extra.obj.Public;
import vn.zenberel.extra.secure.LbEcrypt;

/**
 * Class dùng chung cho tất cả các lớp trong server
 */
public class ComServer {

	public static String requestHttp(String param) {
		if (Public.appContent != null && !param.contains("app_id"))
			param += "&app_id=" + Public.appContent.getApp_id();
		if (Public.myUser != null && !param.contains("user_id"))
			param += "&user_id=" + Public.myUser.getId();
		return LbHttp.httpGET_UTF8("http://portal.example/mobile_v1/index.php?param="
				+ new LbEcrypt().encrypt(param));
	}

}
