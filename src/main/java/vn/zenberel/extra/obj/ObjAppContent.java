/*
 * Holds the ids for the current app content, each starting at -1 until a setter stores a value.
 * Only app_id and content_id have setters, so parent_id always reads -1.
 */
package vn.zenberel.extra.obj;

public final class ObjAppContent {
	private int parent_id = -1;
	private int app_id = -1;
	private int content_id = -1;
	private int status = 0;

	public final int getParent_id() {
		return parent_id;
	}

	public final int getApp_id() {
		return app_id;
	}

	public final void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public final int getContent_id() {
		return content_id;
	}

	public final void setContent_id(int content_id) {
		this.content_id = content_id;
	}

}
