// Stand-in for the legacy Google AdMob SDK (com.google.ads): banner sizes.
package com.google.ads;

public final class AdSize {
	/**
	 * This BANNER carries no width or height, unlike AdMob's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
