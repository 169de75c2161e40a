/*
 * Immutable pair of float coordinates, with an exact-match comparison.
 */
package vn.zenberel.extra.obj;

// Toa Do
public final class ObjPoint {
	private float X;
	private float Y;

	public ObjPoint(float x, float y) {
		X = x;
		Y = y;
	}

	public final float getX(){
		return X;
	}
	public final float getY(){
		return Y;
	}
	/**
	 * Compares with float ==, so 0.0 matches -0.0 and NaN never matches. A null argument throws
	 * NullPointerException.
	 */
	public final boolean equal(ObjPoint taoDo){
		if(X == taoDo.X  && Y == taoDo.Y){
			return true;
		} else {
			return false;
		}	
	}
}
