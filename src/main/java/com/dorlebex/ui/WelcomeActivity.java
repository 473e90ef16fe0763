/*
 * Entry screen that shows an animated splash and then decides where the user goes next, using the
 * stored parent record, whether that parent has kids, and which app is the default home screen.
 * The routes are: FlowManagerActivity to register or to create a kid, PreLauncherActivity or
 * ClearDefaultActivity to sort out the default launcher, or a background login and then
 * DesktopActivity. Each route starts the next activity and finishes this one. The launcher checks
 * write the detected launcher's name and package into shared fields, and the clear-default intent
 * and the alert read them afterwards.
 */
package com.dorlebex.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse.Parent;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.login.Login;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.ScreensUtil;
import com.dorlebex.util.ApplicationSharedPreferences;
import com.dorlebex.util.DeviceManager;
import com.dorlebex.util.FlurryService;
import com.dorlebex.util.LauncherManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity{

	/**
	 * Vertical offset in raw pixels, subtracted when centring the explanation text above the
	 * launcher dialog.
	 */
	private static final int DESCRIPTION_PADDING = 115;// In pixels
	
	/**
	 * Written by the launcher detection methods and read by the clear-default intent and the
	 * alert, so a detection method must run before either reads it; null until then.
	 */
	private String _selectedLaunherName = null;
	private String _selectedLaunherPackageName = null;
	/**
	 * The default of 260 is replaced in onCreate by the launchers_dialog_height dimension and is
	 * used only for the padding in startLauncherSelection.
	 */
	private int _dialogHeight = 260;
	private Dialog mLoadingDialog = null;

	/**
	 * Shared-preference keys and values, public so other classes can read the same entries.
	 */
	public static final String 	CURRENT_DEFAULT_LAUNCHER_KEY 				= "current_default_launcher_key";
	public static final  String FLAG_DORLEBEX_IS_RUNNING_KEY 					= "flag_dorlebex_is_running_key";
	public static final  String FLAG_DORLEBEX_IS_RUNNING_VALUE 				= "true";
	public static final  String MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_KEY 	= "may_need_to_work_around_jelly_bean_key";

	public static final String MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_VALUE = "true";

	/**
	 * Walks every activity that answers the HOME intent, records each package in
	 * _selectedLaunherPackageName, and stops at the first one from this app's own package that has
	 * at least one preferred-activity entry, also storing its label. If nothing matches, the
	 * package field is left holding the last package scanned and the name field is unchanged.
	 */
	private boolean isSomeOtherLauncherDefault()
	{
		boolean result = false;
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> homeApps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
		
		for (int i = 0; i < homeApps.size(); i++) 
		{
			IntentFilter filter = new  IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_HOME);
			
			List<IntentFilter> filters = new ArrayList<IntentFilter>();
			filters.add(filter);
		
			String myPackageName = this.getPackageName();
		
			List<ComponentName> activities = new ArrayList<ComponentName>();
			
			_selectedLaunherPackageName = homeApps.get(i).activityInfo.packageName;
			
			// Fills activities with the preferred HOME activities registered for the given
			// package; an empty list means that package has no default set.
			pm.getPreferredActivities(filters, activities, _selectedLaunherPackageName);
	 
		    if (activities.size() > 0 && myPackageName.equals(homeApps.get(i).activityInfo.packageName)) 
		    {
		    	_selectedLaunherName = homeApps.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
		        result = true;
		        break;
		    } 
		}
		
		return result;
	}
	
	/**
	 * Without a connection this goes straight to DesktopActivity. With one, it logs in again off
	 * the main thread with the stored credentials, then either sends the user to LoginActivity or
	 * refreshes the stored kids and parent data before starting the desktop.
	 */
	private void showSelectDefaultLauncherDialog()
	{
		if(isInternetConnection())
		{
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
			{
				Result loadingResult;
				ArrayList<Kid> _kids;
				Login login;
				boolean _isCatalogIdChanged = true;
				DorlebexApplication dorlebexApplication = (DorlebexApplication)getApplication();

				@Override
				protected Void doInBackground(Void... params) 
				{
					login = new Login(getApplicationContext());

					// Credentials come from the stored parent; if there is none, the fields not
					// declared in this class keep whatever values they already held.
					Parent parentInfo = _dataRepository.getParent();
					if(parentInfo != null)
					{
						_parentId = parentInfo.getUserID();
						_parentEmail = parentInfo.getEmail();
						_parentPassword = parentInfo.getPassword();
						_parentLanguage = parentInfo.getLanguage();
					}

					loadingResult = login.doLogin(_parentEmail, _parentPassword);
					
					// Analytics event tagged with guest or registered status and a fixed referral
					// value.
					HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

					if(DorlebexApplication.getIsGuestMode())
					{
						eventArgsHashMap.put("User Status", "Guest Mode");
					}
					else
					{
						eventArgsHashMap.put("User Status", "Registered User");
					}
					eventArgsHashMap.put("Referral", "ANDROID_MARKET");
					
					FlurryAgent.logEvent("Dorlebex Login", eventArgsHashMap);
					
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result)
				{
					// A null result counts as success here, so only an explicit failure leads back
					// to the login screen.
					if(loadingResult != null && !loadingResult.isSuccess())
					{
						FlurryAgent.onError("Kido'z Desktop Error", "Login Alert", "");	
						
						Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(loginIntent);
                        finish();
					}
					else
					{
						// The catalog-changed flag is always rewritten, so a stale true from an
						// earlier login is cleared.
						if(login.catalogIdChanged())
			            {
			            	dorlebexApplication.setIsCatalogIdChanged(true);
			            }
			            else
			            {
			            	dorlebexApplication.setIsCatalogIdChanged(false);
			            }
						
						if(login != null && login.getKids() != null && login.getKids().size() >0)
						{
							_kids = login.getKids();
							
							Parent parent = login.getParent();
							if(parent != null)
							{
								_parentLanguage = parent.getLanguage();
								
								// Guest mode keeps the language saved on the device rather than
								// the one returned by the server.
								if(DorlebexApplication.getIsGuestMode())
					            {
					            	Parent parentInfo = _dataRepository.getParent();
									if(parentInfo != null)
									{
										_parentLanguage = parentInfo.getLanguage();
									}
					            }
								
								setUserLocale(_parentLanguage);
							}

							if(_kids != null)
							{		
								// Kids and parent data are saved only when the server returned at
								// least one kid; otherwise the stored data is kept and the desktop
								// still starts.
								_dataRepository.saveKids(_kids, _parentId);	
								if(parent != null)
								{
									_dataRepository.saveParentData(parent.getUserID(), _dataRepository.getParent().getEmail(), _dataRepository.getParent().getPassword(), _parentLanguage, parent.getIsQuitWithPassword(), parent.getIsLanuchOnStartup(), DorlebexApplication.getIsGuestMode());
								}
								dorlebexApplication.setLogin(login);
							}
						}
						startDorlebex();
					}
				}
			};
			
			// From API 11 the thread-pool executor is named explicitly, so this task runs in
			// parallel and does not wait behind other AsyncTasks on the default serial executor.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		 		task.execute();
		 	} else {
		 		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 	}
		}
		else// No Internet
		{
			startDorlebex();
		}
	}
	
	/**
	 * Shows the welcome layout. If this app is not the default home, it shows the launcher
	 * explanation views in place of the splash, then enables DesktopActivity and fires a HOME
	 * intent.
	 */
	protected void startLauncherSelection()
	{
		setContent(R.layout.welcome);
		
		if(!isMyLauncherDefault())
		{
			ViewGroup defaultLuancherBox =(ViewGroup) findViewById(R.id.default_luancher_box);
			ViewGroup explanationText1 = (ViewGroup) findViewById(R.id.explanation_text_one);
			ViewGroup explanationText2 = (ViewGroup) findViewById(R.id.explanation_text_two);
			findViewById(R.id.base_screen_splash_linear_layout).setVisibility(View.GONE);
			
			defaultLuancherBox.setVisibility(View.VISIBLE);
			if(explanationText1 != null)
			{
				explanationText1.setVisibility(View.VISIBLE);
			}
			if(explanationText2 != null)
			{
				explanationText2.setVisibility(View.VISIBLE);
			}
			
			int screenHeight = ScreensUtil.getScreenHeigth(this);
			// Centres the text above the dialog. For example, screen height 800 and dialog height
			// 260 give 400 - 130 - 115 = 155; a height of 480 gives -5, which is clamped to 0. The
			// padding is applied only on screens that are not of normal size.
			int descriptionTopPadding = (screenHeight/2)-(_dialogHeight/2)-DESCRIPTION_PADDING;
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{	
				// Padding in accordance with the dialog that pops up 
				if(descriptionTopPadding < 0)
				{
					descriptionTopPadding = 0;
				}
				
				if(explanationText1 != null)
				{
					explanationText1.setPadding(0, descriptionTopPadding, 0, 0);
				}
			}
		}
		
		// Make sure the desktop activity is enabled before the home screen is requested
		PackageManager pm = getPackageManager();
		String s = getPackageName();
		ComponentName cn = new ComponentName(s, DesktopActivity.class.getName());
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		Handler handler = new Handler();
		// The HOME intent is sent 300 ms after the component is enabled, so the system then
		// resolves the home screen with DesktopActivity available.
		handler.postDelayed(new Runnable() {
		
			@Override
			public void run() {		
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		}, 300);
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent flurryService = new Intent(this, FlurryService.class);
		startService(flurryService);

		Bundle bundle = getIntent().getExtras();

		// Normal-size screens are locked to portrait and all other sizes to landscape.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContent(R.layout.welcome);
		startProgressBar();

		_dialogHeight = (int)getResources().getDimension(R.dimen.launchers_dialog_height);
		DorlebexApplication.global().getTracker().trackEvent("account_login");

		Parent parent = _dataRepository.getParent();
		// Continues only when a stored parent exists and is either a registered user or a guest
		// while guest mode is on; every other case goes to FlowManagerActivity.
		if(parent != null && (!parent.getIsGuest() || DorlebexApplication.getIsGuestMode()))
		{
			if(!_dataRepository.kidExists(parent.getUserID()))
			{
				// parent doesn't have kids, he need to create at least one
				Intent intent = new Intent(this, FlowManagerActivity.class);
				intent.putExtra("start_create_kid_activity", true);

				startActivity(intent);
				finish();
			}
			else// parent has at least one kid
			{
				// The error flag is passed on unchanged, so PreLauncherActivity can show the
				// select-default-launcher error.
				if(bundle != null && bundle.getBoolean("show_error_select_default_launcher"))
				{
					Intent intent = new Intent(this, PreLauncherActivity.class);
					intent.putExtra("show_error_select_default_launcher", true);

					startActivity(intent);
					finish();
				}
				else
				{
					// If some other launcher is the default home, and Kido'z is not default
					// redirect to the intermediate activity to clear defaults
					if((!isMyLauncherDefault() && isSomeOtherLauncherSetDefault()) && !(bundle != null && bundle.getBoolean("skip_setting_default_launcher")))
					{
						// The call to isSomeOtherLauncherSetDefault in the condition has just
						// filled the two launcher fields passed as extras.
						Intent intent = new Intent(this, ClearDefaultActivity.class);
						intent.putExtra("clear_default", true);
						intent.putExtra("current_launcher_package_name", _selectedLaunherPackageName);
						intent.putExtra("current_launcher_application_name", _selectedLaunherName);

						startActivity(intent);
						finish();
					}
					else if(!isMyLauncherDefault() && !(bundle != null && bundle.getBoolean("skip_setting_default_launcher")))
					{
						Intent intent = new Intent(this, PreLauncherActivity.class);
						startActivity(intent);
						finish();
					}
					else// dorlebex is the default launcher
					{
						showSelectDefaultLauncherDialog();
					}
				}
			}
		}
		else
		{
	    		Intent intent = new Intent(this, FlowManagerActivity.class);
			    startActivity(intent);
			    finish();
		}
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onPause()
	{
		stopProgressBar();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		stopProgressBar();
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		DorlebexApplication dorlebexApplication = (DorlebexApplication)getApplication();
		// Lets the application ask this screen to close whenever it comes back to the foreground.
		if(dorlebexApplication.finishThisActivity())
		{
			finish();
		}
	}
	
	/**
	 * Starts and shows the progress bar
	 */
	private void startProgressBar()
	{
		// Builds the animated image in code and places it horizontally centred, three quarters of
		// the way down (by the value from DeviceManager.getScreenSize) inside welcome_layout.
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.welcome_progressbar_animation));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int)(0.75 * DeviceManager.getScreenSize(this, false));
		imageView.setLayoutParams(layoutParams);
		final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.welcome_layout);
		frameLayout.addView(imageView);
		
		
		// The start call is posted so that it runs after the view has been attached; an
		// AnimationDrawable started before that may not animate.
		imageView.post(new Runnable() {
		     @Override
			public void run() {
		         frameAnimation.start();
		     }
		 });
	}
	
	/**
	 * Stops and hides the progress bar
	 */
	private void stopProgressBar()
	{
		// Only acts on mLoadingDialog and does nothing while that field is null.
		if(mLoadingDialog != null)
		{
			if(mLoadingDialog.isShowing())
			{
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * The exit button closes the dialog and finishes the activity. The link opens the system
	 * app-details page for the detected launcher, or the full application list when no package was
	 * detected.
	 */
	private void showClearDefaultAlert()
	{
		final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(this, "'"+_selectedLaunherName+"' "+getString(R.string.other_launcher_selected_title), getString(R.string.clear_defaults_application_in_settings), getString(R.string.dialog_contact));
		errorNotificationDialog.setLinkVisibility(true);
		errorNotificationDialog.setLinkTest(getString(R.string.open_applications_settings));

		errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
		{
			@Override
			public void onClick()
			{
				errorNotificationDialog.exit();
				finish();
			}
		});

		errorNotificationDialog.setOnLinkClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(_selectedLaunherPackageName != null)
				{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+_selectedLaunherPackageName));
					startActivity(intent);
				}
				else
				{
					startActivity(new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS));
				}
			}
		});

		errorNotificationDialog.show();
	}

	/**
	 * Finishes this activity and starts the desktop activity.
	 */
	private void startDorlebex()
	{
		stopProgressBar();
        // Launcher support is switched on before the desktop starts, on every route that reaches
        // this method, with or without a network connection.
        LauncherManager.setDorlebexAsLauncherEnabled(getApplicationContext(), true);

			Intent intent = new Intent(this, DesktopActivity.class);
			intent.putExtra("start_dorlebex", true);

			startActivity(intent);
			finish();
	}
	
	/**
	 * Returns false when HOME resolves to the system package (no single default chosen) or when at
	 * most one home app is installed; otherwise it stores the resolved activity's class name and
	 * package name in the shared fields.
	 */
	private boolean isSomeOtherLauncherSetDefault()
	{
		boolean result = true;
		
		List<ResolveInfo> homeApps = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		
		// With no flags, this returns the preferred home activity if one is set, or the system
		// chooser otherwise.
		ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		
		if(res.activityInfo.packageName.equals("android") || homeApps.size() <= 1)
		{
			// System or no launcher selected as the default home
			result = false;
		}
		else
		{
			// Some 3rd party launcher is handling it 
			_selectedLaunherName = res.activityInfo.name;
			_selectedLaunherPackageName = res.activityInfo.packageName;
		}
		
		return result;
	}
	
	/**
	 * Save the current default launcher package name, so we'll know which launcher is the default one.
	 * 
	 * @return true if the package name of the current default launcher was saved, false otherwise
	 */
	private boolean saveDefaultLauncherPackageNameIfNeeded()
	{
		boolean result = false;
		String lastSavedDefaultLauncherPackageName = ApplicationSharedPreferences.loadSharedPreferencesData(this, CURRENT_DEFAULT_LAUNCHER_KEY);
		String currentDefaultLauncherPackageName = DeviceManager.getCurrentDefaultLauncherPackageName(this);
		
		// Returns true only when the stored value changes. For example, nothing stored and current
		// "x" saves "x"; stored "x" and current "y" replaces it with "y"; a null current value or
		// an equal stored value leaves the preference untouched and returns false.
		if(lastSavedDefaultLauncherPackageName == null && currentDefaultLauncherPackageName != null )
		{
			// A default launcher is set, but we have no record of it
			ApplicationSharedPreferences.saveSharedPreferencesData(this, CURRENT_DEFAULT_LAUNCHER_KEY, currentDefaultLauncherPackageName);
			result = true;
		}
		else if(lastSavedDefaultLauncherPackageName != null && currentDefaultLauncherPackageName != null && !lastSavedDefaultLauncherPackageName.equals(currentDefaultLauncherPackageName))
		{
			// We have record of a default launcher, but it is not the current default launcher anymore
			ApplicationSharedPreferences.removeSharedPreferencesData(this, CURRENT_DEFAULT_LAUNCHER_KEY);
			ApplicationSharedPreferences.saveSharedPreferencesData(this, CURRENT_DEFAULT_LAUNCHER_KEY, currentDefaultLauncherPackageName);
			result = true;
		}
		
		return result;
	}

	/**
	 * Save the {@code FLAG_DORLEBEX_IS_RUNNING_KEY} if it is not saved yet
	 */
	private void setFlagDorlebexIsRunning()
	{
		// Written once; later calls leave the existing value as it is.
		if(ApplicationSharedPreferences.loadSharedPreferencesData(this, FLAG_DORLEBEX_IS_RUNNING_KEY) == null)
		{
			ApplicationSharedPreferences.saveSharedPreferencesData(this, FLAG_DORLEBEX_IS_RUNNING_KEY, FLAG_DORLEBEX_IS_RUNNING_VALUE);
		}
	}

	/**
	 * Save the {@code MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_KEY} if it is not saved yet.
	 * Returns {@code true} if the flag was saved now, {@code false} otherwise.
	 */
	private boolean setFlagMayNeedToWorkAroundJellyBean()
	{
		boolean result=false;

		// Returns true only on the first call that finds the key missing, so a caller can tell the
		// first run apart from later ones.
		if(ApplicationSharedPreferences.loadSharedPreferencesData(this, MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_KEY) == null)
		{
			ApplicationSharedPreferences.saveSharedPreferencesData(this, MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_KEY, MAY_NEED_TO_WORK_AROUND_JELLY_BEAN_VALUE);
			result = true;
		}

		return result;
	}

}
