/*
 * Shows a grid of apps for one kid, found from the "kid_id" extra and the stored parent's user id,
 * and lets the parent change each app's status. Tapping an item reports only that package right
 * away in a background task. The save button writes the whole grid's statuses to the repository
 * and closes the screen unless the save fails. Without a connection the screen shows a warning but
 * still loads local data. The nested ManageApplicationData holds one package's status, a display
 * name resolved once, and an index.
 */
package com.dorlebex.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.login.AppsForKid;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.controls.IOnManageAppClickListener;
import com.dorlebex.ui.infrastructure.controls.ManagerAppsGridView;
import com.dorlebex.ui.infrastructure.headers.IOnParentalControlHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnParentalControlSubHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.ParentalControlHeaderView;
import com.dorlebex.ui.infrastructure.headers.ParentalControlSubHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ManageAppsActivity extends BaseActivity
{
	private ManagerAppsGridView _managerAppsGridView;

	private Kid _selectedKid;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContent(R.layout.manage_apps_layout);

		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The dialog is only a warning; setup goes on and the grid is filled from local data.
		if (!this.isInternetConnection())
		{
			final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(this, this
					.getString(R.string.no_connection), this.getString(R.string.receive_minimal_functionality_for_parental_control), this
					.getString(R.string.dialog_contact));
			errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
			{

				@Override
				public void onClick()
				{
					errorNotificationDialog.exit();
				}
			});
			errorNotificationDialog.show();
		}

		// Get extras from intent givven from before scene

		final Bundle bundle = this.getIntent().getExtras();
		String kidId = null;

		if (bundle != null)
		{
			kidId = bundle.getString("kid_id");
		}

		// Get kid selected

		final LoginResponse.Parent parent = this._dataRepository.getParent();

		if (parent != null)
		{
			// The kid stays null when no parent is stored or no "kid_id" extra is given; then the
			// grid, title and sub-header are skipped and both background tasks do no work.
			this._selectedKid = this._dataRepository.getKid(kidId, parent.getUserID());
		}

		// views embedded in children layouts
		this._managerAppsGridView = (ManagerAppsGridView) this.findViewById(R.id.manage_apps_dorlebex_app_grid_view);
		this._managerAppsGridView.setOnManageAppClickListener(new IOnManageAppClickListener()
		{
			// send information immediately
			@Override
			public void onItemClick(final String packageName)
			{

				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(final Void... params)
					{
						final AppsForKid appsForKid = new AppsForKid(ManageAppsActivity.this);
						final List<String> apps = new ArrayList<String>();

						apps.add(packageName);

						if (ManageAppsActivity.this._selectedKid != null)
						{
							// Sends a one-element list holding only the tapped package, off the
							// main thread; nothing is sent when no kid is selected.
							appsForKid.informOfDisallowedAppsApproved(apps, ManageAppsActivity.this._selectedKid.getId());
						}

						return null;
					}
				}.execute();
			}
		});
		// Filling apps from kid inside gridview

		if (this._selectedKid != null)
		{

			final ArrayList<ManageApplicationData> manageApplicationDatas = this._dataRepository.getManageApplications(this._selectedKid
					.getId());

			if (manageApplicationDatas != null)
			{
				this._managerAppsGridView.setContent(manageApplicationDatas);
			}

			// Set title of the page

			String kidName = "";
			// Names longer than the limit are cut, e.g. a limit of 10 turns a 14-character name
			// into its first 10 characters; a null name stays null.
			final int maxKidNameCharacters = this.getResources().getInteger(R.integer.max_kid_name_characters);
			if (this._selectedKid != null)
			{
				kidName = this._selectedKid.getName();

				if (kidName != null)
				{
					if (kidName.length() > maxKidNameCharacters)
					{
						kidName = kidName.substring(0, maxKidNameCharacters);
					}
				}
			}

			try
			{
				final TextView managerAppsTitle = (TextView) this.findViewById(R.id.manage_apps_title);
				// The possibly cut name fills the title format string; any failure is ignored so
				// the screen still opens without the title.
				managerAppsTitle.setText(String.format(this.getString(R.string.manage_apps_title), kidName));
			}
			catch (final Exception e)
			{
			}

			// set kid name

			final ParentalControlSubHeaderView controlSubHeaderView = (ParentalControlSubHeaderView) this
					.findViewById(R.id.manage_apps_sub_header_view);
			try
			{
				// The sub-header gets the full name, not the shortened one used in the title;
				// errors are ignored.
				controlSubHeaderView.setKidName(this._selectedKid.getName());

				controlSubHeaderView.setAvatar(this._selectedKid.getAvatarDrawable(this.getApplicationContext()));
			}
			catch (final Exception e)
			{
			}
			controlSubHeaderView.setOnParentalControlSubHeaderButtonsClickListener(new IOnParentalControlSubHeaderButtonsClickListener()
			{

				@Override
				public void onAvatarButtonClick()
				{
				}

				@Override
				public void onActionButtonClick()
				{
					ManageAppsActivity.this.finish();
				}
			});
		}

		final ParentalControlHeaderView parentalControlHeaderView = (ParentalControlHeaderView) this.findViewById(R.id.manage_apps_header_view);
		parentalControlHeaderView.setOnParentalControlHeaderButtonsClickListener(new IOnParentalControlHeaderButtonsClickListener()
		{

			@Override
			public void onIconClick()
			{
				ManageAppsActivity.this.finish();
			}

			@Override
			public void onActionTextClick()
			{
				ManageAppsActivity.this.finish();
			}

			@Override
			public void onActionButtonClick()
			{
				ManageAppsActivity.this.finish();
			}
		});

		// save button
		this.findViewById(R.id.manage_apps_save_button).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				ManageAppsActivity.this.showProgressBar(ManageAppsActivity.this.getString(R.string.save), null);

				new AsyncTask<Void, Void, Void>()
				{
					boolean status;

					@Override
					protected Void doInBackground(final Void... params)
					{

						final ArrayList<ManageApplicationData> applicationData = ManageAppsActivity.this._managerAppsGridView
								.getManageApplications();

						// check if kid exists and is not null
						if (ManageAppsActivity.this._selectedKid != null)
						{
							// Statuses from the grid are written for the selected kid; status
							// stays false when no kid is selected.
							this.status = ManageAppsActivity.this._dataRepository.updateKisAppStatus(
									ManageAppsActivity.this._selectedKid.getId(),
									applicationData);
						}

						return null;
					}

					@Override
					protected void onPostExecute(final Void result)
					{
						// A failed save keeps the screen open, so the parent can save again.
						if (!this.status && ManageAppsActivity.this._selectedKid != null)
						{
							Toast.makeText(ManageAppsActivity.this, R.string.ErrorCode_DEFAULT, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Reached on a successful save and also when no kid is selected, in
							// which case nothing was written.
							ManageAppsActivity.this.finish();
						}
						ManageAppsActivity.this.hideProgressBar();
					}
				}.execute();
			}
		});

		// cancel button
		try
		{
			this.findViewById(R.id.manage_apps_cancel_button).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					ManageAppsActivity.this.finish();
				}
			});
		}
		catch (final Exception e)
		{
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Any pause finishes the screen, so changes that were not saved are lost when the user
		// leaves it.
		this.finish();
	}

	/**
	 * Holds one row of the grid: a package, its current status, and an index that can be set, read
	 * or reset to -1.
	 */
	public static class ManageApplicationData
	{
		private String _packageName;

		private AppStatus _appStatus;

		private String _name;

		private Context _context;

		/**
		 * Starts at 0; resetApplicationIndex sets it to -1.
		 */
		private int _index = 0;

		public ManageApplicationData(final Context context, final String packageName, final AppStatus appStatus)
		{
			this._packageName = packageName;

			this._appStatus = appStatus;

			this._context = context;
		}

		/**
		 * Returns the cached name once resolved. The app type from DesktopActivity.DorlebexApps
		 * maps built-in apps to string resources read through the stored context; other packages
		 * use the label from the package manager of the context passed in.
		 */
		public String getName(final Context context)
		{
			if (this._name != null)
			{
				return this._name;
			}
			switch (DesktopActivity.DorlebexApps.getAppType(this._packageName))
			{
				case BROWSER:

					this._name = this._context.getString(R.string.dorlebex_browser_app_name);

					break;

				case TV:

					this._name = this._context.getString(R.string.dorlebex_tv_app_name);

					break;

				case GAMES:

					this._name = this._context.getString(R.string.dorlebex_games_app_name);

					break;

				case MARKET:

					this._name = this._context.getString(R.string.dorlebex_market_app_name);

					break;

				case EMAIL:

					this._name = this._context.getString(R.string.dorlebex_email_app_name);

					break;

				case BACKGROUND:

					this._name = this._context.getString(R.string.dorlebex_backgrounds_app_name);

					break;

				default:

					final PackageManager pm = context.getPackageManager();

					try
					{
						final ApplicationInfo applicationInfo = pm.getApplicationInfo(this._packageName, 0);

						// A null ApplicationInfo gives the "unknown" string instead of a label.
						this._name = (applicationInfo != null) ? pm.getApplicationLabel(applicationInfo).toString() : context
								.getString(R.string.unknown);

					}
					catch (final PackageManager.NameNotFoundException e)
					{

						// Do nothing
					}

					// When the package is not installed, the exception leaves the name null, so
					// the package name itself is used and cached.
					if (this._name == null)
					{
						this._name = this._packageName;
					}
					break;
			}

			return this._name;
		}

		public String getPackageName()
		{
			return this._packageName;
		}

		public AppStatus getAppStatus()
		{
			return this._appStatus;
		}

		public void setStatus(final AppStatus appStatus)
		{
			this._appStatus = appStatus;
		}

		public void resetApplicationIndex()
		{
			this._index = -1;
		}

		public int getApplicationIndex()
		{
			return this._index;
		}

		public void setApplicationIndex(final int applicationIndex)
		{
			this._index = applicationIndex;
		}
	}
}
