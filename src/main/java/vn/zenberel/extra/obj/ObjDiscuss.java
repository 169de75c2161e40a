/*
 * Mutable holder for one discussion post, filled through setters. Only the content, attachment,
 * author id, username, avatar, date and device id can be read back here; the id, parent, title,
 * description, app, content, device name, OS version and status fields have setters but no getter
 * in this class.
 */
package vn.zenberel.extra.obj;

/**
 * A post of the discussion board of an app or a lesson.
 */
public final class ObjDiscuss {
	private int id;
	private int parent_id;
	private String title;
	private String description;
	private String content;
	private String attachment;
	private int app_id;
	private int content_id;
	/**
	 * The author id is a long, the same type as ObjUser.getId, while the post's own ids are ints.
	 */
	private long user_id;
	private String username;
	private String avatar;
	/**
	 * The date is kept as the text it was given; nothing here parses it.
	 */
	private String date;
	private String device_id;
	private String device_name;
	private String os_version;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public void setParentId(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** URL of an uploaded voice clip. */
	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * Setter names mix two styles (setApp_id beside setContentId), and callers must use them
	 * exactly as spelled.
	 */
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	/** Id of the author. */
	public long getUserId() {
		return user_id;
	}

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** The server's posts carry no device id, so this stays null. */
	public String getDeviceId() {
		return device_id;
	}

	/**
	 * Device name and OS version can be set but, unlike device_id, have no getters here.
	 */
	public void setDeviceName(String device_name) {
		this.device_name = device_name;
	}

	public void setOsVersion(String os_version) {
		this.os_version = os_version;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
