/*
 * Mutable holder for one portal account, filled field by field through setters with no checking or
 * conversion. Only the id, username, password, email, phone, avatar and the three device fields
 * can be read back; full name, group, status, address, birthday, slogan, database, money, IP
 * address and last login are write-only in this class.
 */
package vn.zenberel.extra.obj;

/**
 * A user account of the portal, as the server's JSON user objects give it.
 */
public final class ObjUser {
	/**
	 * The id is a long, the type the discussion and message holders also use for user ids.
	 */
	private long id;
	private String fullname;
	private String username;
	/**
	 * Held and returned exactly as set; nothing here transforms it.
	 */
	private String password;
	private String email;
	private String phone;
	private String avatar;
	private int group_id;
	private int status;
	private String address;
	private String birthday;
	private String slogan;
	private String database;
	/**
	 * An int, so it holds whole units only.
	 */
	private int money;
	private String device_id;
	private String device_name;
	private String os_version;
	private String ipaddress;
	/**
	 * last_login and birthday are stored as text, not as parsed dates.
	 */
	private String last_login;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** Path relative to the avatar host, e.g. "avatar/&lt;username&gt;.png". */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	/** ANDROID_ID of the user's device, the MQTT target of pushes to this user. */
	public String getDeviceId() {
		return device_id;
	}

	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}

	public String getDeviceName() {
		return device_name;
	}

	/**
	 * Device name and OS version can be read back alongside the device id, so the three describe
	 * one device when they are set together.
	 */
	public void setDeviceName(String device_name) {
		this.device_name = device_name;
	}

	public String getOsVersion() {
		return os_version;
	}

	public void setOsVersion(String os_version) {
		this.os_version = os_version;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

}
