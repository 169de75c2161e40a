/*
 * Holds two mutable static strings shared across the app: a folder path that starts empty and an
 * upload endpoint.
 */
package vn.zenberel.extra.obj;

public class LbCommon {

	public static String APP_FOLDER_PATH = "";

	public static String upload_url = "http://upload-server.example/uploadfile/";

}
