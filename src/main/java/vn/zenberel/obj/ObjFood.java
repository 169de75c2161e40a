/*
 * Immutable dish record set once by the constructor; the id is stored, but only name and
 * description have getters.
 */
package vn.zenberel.obj;

/**
 * A dish of the food list: id, name and a short description.
 */
public final class ObjFood {
	private int id;
	private String name;
	private String descrip;

	public ObjFood(int id, String name, String descrip) {
		this.id = id;
		this.name = name;
		this.descrip = descrip;
	}

	public String getName() {
		return name;
	}

	public String getDescrip() {
		return descrip;
	}

}
