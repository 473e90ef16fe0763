/*
 * Enables or disables this app's DesktopActivity component through the package manager,
 * controlling whether it is available as a launcher.
 */
package com.dorlebex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dorlebex.ui.DesktopActivity;

public class LauncherManager {

	public static void setDorlebexAsLauncherEnabled(Context ctx, boolean isEnable) {
		PackageManager pm = ctx.getPackageManager();
		String pn = ctx.getPackageName();
		// The component is resolved in the calling context's own package, so ctx must belong to
		// this app.
		ComponentName cn = new ComponentName(pn, DesktopActivity.class.getName());
		if (isEnable) {
			pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}else{
			pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);			
		}
	}

}
