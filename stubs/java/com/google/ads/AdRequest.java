// Stand-in for the legacy Google AdMob SDK (com.google.ads): an ad request.
package com.google.ads;

/**
 * Its ErrorCode here has no constants, while AdMob's names causes such as NO_FILL.
 */
public class AdRequest {
	/** Why no ad came; the stand-in always delivers one. */
	public enum ErrorCode {
	}
}
