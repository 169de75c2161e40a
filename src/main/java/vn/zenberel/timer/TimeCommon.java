/*
 * Holds the shared page size that Time's list queries use as their row limit.
 */
package vn.zenberel.timer;

public class TimeCommon {
	public static int limit = 20;

	public TimeCommon() {
	}
}
