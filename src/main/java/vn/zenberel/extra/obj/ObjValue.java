/*
 * Immutable key-value pair: both parts are fixed by the constructor and have getters but no
 * setters.
 */
package vn.zenberel.extra.obj;

/**
 * One request parameter: key and value (the value may be null).
 */
public final class ObjValue {
	private String key;
	private String value;

	public ObjValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
