/*
 * The old version's desktop screen; here it only names the built-in apps (DorlebexApps) that the
 * other old screens list, and stands as the target they return to.
 */
package com.dorlebex.ui;

import android.os.Bundle;

import com.dorlebex.ui.infrastructure.BaseActivity;

public class DesktopActivity extends BaseActivity
{
	/** The built-in apps, by the package name each stands under in the app lists. */
	public enum DorlebexApps
	{
		MARKET("com.dorlebex.store"),
		BROWSER("com.dorlebex.apps.browser"),
		TV("com.dorlebex.apps.videos"),
		GAMES("com.dorlebex.apps.online_games"),
		EMAIL("com.dorlebex.apps.email"),
		BACKGROUND("com.dorlebex.apps.wallpapers"),
		/** Any installed app that is not built in. */
		OTHER(null);

		private final String _packageName;

		DorlebexApps(String packageName)
		{
			_packageName = packageName;
		}

		public String getName()
		{
			return _packageName;
		}

		public static DorlebexApps getAppType(String packageName)
		{
			for (DorlebexApps app : values())
			{
				if (app._packageName != null && app._packageName.equals(packageName))
				{
					return app;
				}
			}
			return OTHER;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		_isDesktopActivity = true;
		super.onCreate(savedInstanceState);
	}
}
