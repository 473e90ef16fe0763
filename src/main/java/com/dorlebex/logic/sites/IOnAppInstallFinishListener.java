/*
 * Callback given the APK file path just before the installer is started.
 */
package com.dorlebex.logic.sites;

public interface IOnAppInstallFinishListener
{
	public void onAppInstallFinish(String pathToApk);
}
