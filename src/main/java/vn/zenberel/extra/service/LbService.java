/*
 * Reports whether a service with a given class name is in the system's list of running services,
 * using the Context given at construction.
 */
package vn.zenberel.extra.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public final class LbService {
	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public LbService(Context context) {
		mContext = context;
	}

	/**
	 * Tests whether the service is running.
	 * 
	 * @param className
	 *            the name of the servce class.
	 * @return true if running
	 */
	public final boolean isRunning(String className) {
		// Get the activity manager.
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// get all services from the task manager.
		List<RunningServiceInfo> allServices = manager.getRunningServices(Integer.MAX_VALUE);

		// Loop over all task.
		for (RunningServiceInfo service : allServices) {
			// Compares against the full class name of each running service's component. The first
			// match returns true, and an empty list gives false.
			if (className.equals(service.service.getClassName())) {
				// Found ;)
				return true;
			}
		}

		// Not found.
		return false;
	}
}
