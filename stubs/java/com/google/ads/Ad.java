// Stand-in for the legacy Google AdMob SDK (com.google.ads), which cannot be had: an ad.
package com.google.ads;

/**
 * This interface declares nothing, while the AdMob Ad interface declares loading and listener
 * methods.
 */
public interface Ad {
}
