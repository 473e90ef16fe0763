/*
 * Shared base for the app's screens. onCreate registers a finish broadcast receiver, reads the
 * parent and active kid from the application's repository, applies the parent's language as the
 * locale and binds the common views of base_layout; subclasses then add their own layout through
 * setContent. The other helpers depend on that order: background, progress and connectivity calls
 * use the views, repository and connectivity manager set in onCreate. Further helpers show a
 * no-network dialog, offer to install a missing package through MarketActivity, copy a database
 * file to external storage, rate-limit password-reset requests and test default-home status.
 * onDestroy unregisters the receiver from onCreate.
 */
package com.dorlebex.ui.infrastructure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.db.ForgotPasswordSharedPreference;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.Registration;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.DesktopActivity;
import com.dorlebex.ui.MarketActivity;
import com.dorlebex.ui.dialogs.AppDownloadConfirmDialog;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.dialogs.IOnOkButtonClickListener;
import com.dorlebex.ui.infrastructure.controls.DorlebexProgressView;
import com.dorlebex.ui.views.IndicationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity
{
	public enum ScreenThemeType { FULL_SCREEN_NO_TITLE, NO_TITLE }
	
	protected static final String ON_ICON_CLICK_EXTRA = "on_icon_click_extra";
	protected static final String BACK_TO_DESKTOP_ACTIVITY_EXTRA = "back_to_desktop_activity_extra";
	protected static final String ITEM_ID = "item_id";
	protected static final String URL_EXTRA = "url_extra";
	protected static final String DESKTOP_ACTIVITY_EXTRA = "desktop_activity_extra";
	protected static final String USER_ID_EXTRA = "user_id_extra";
	protected static final String KID_ID = "kid_id"; 	
	protected static final String NAME_EXTRA = "name_extra";
	protected static final String WEB_VIEW_CLASS_NAME = "android.webkit.WebView";
	protected static final String WEB_PAGE_TO_LOAD_EXTRA = "web_page_to_load_extra";
	protected static final String CONNECTION_AVAILABLE_EXTRA = "connection_available_extra";
	protected static final String START_CREATE_KID_ACTIVITY = "start_create_kid_activity";
	protected static final String OFFLINE_MODE_EXTRA = "offline_mode_extra";

	protected static final String USER_EMAIL_EXTRA = "user_email_extra";
	protected static final String USER_PASSWORD_EXTRA = "user_password_extra";
	protected static final String DOWNLOADED_APP_EXTRA = "downloaded_app_extra";
	
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, the minimum gap between password-reset sends in
	 * sendPasswordToUser.
	 */
	protected static final int THIRTY_MINUTES_IN_MS = 1800000;
	/**
	 * Corner value handed to BitmapUtils.getRoundedBitmap by getRoundedImage.
	 */
	protected static final int PIXELS_TO_ROUND = 16;

	private static final String ANDROID_MARKET_APP_ID_KAY = "id=";
	private static final String FLASH_PACKAGE_NAME = "com.adobe.flashplayer";
	
	protected String _parentId;
	protected String _parentEmail;
	protected String _parentPassword;
	protected String _parentLanguage;
	
	protected Kid _activeKid;

	protected boolean _addingToFavorites = false;
	/**
	 * Holds the last key passed to setUserLocale, and stays "en" if the parent's language was
	 * never applied.
	 */
	protected String _defaultLocale = "en";
	
	protected static final String FULL_SCREEN_NO_TITLE = "full_screen_no_title";
	protected static final String CLOSE_APPLICATION = "close_application";

	protected static final String ON_PAUSE = "onPause";
	protected static final String CALLING_ACTIVITY_NAME = "calling_activity";
	
	/**
	 * The action and MIME type together form the filter for ActivityFinishReceiver, so a sender
	 * must set both for the broadcast to match.
	 */
	public static final String FINISH_ACTIVITY = "finishactivity";	
	public static final String FINISH_ACTIVITY_TYPE = "text/plain";

	public static final String PARENTAL_CONTROL_MAIN_URL = "mobile_main";

	protected static final String VIDEO_URLS = "video_urls";
	protected static final String VIDEO_IDS = "video_ids";
	protected static final String VIDEO_ID = "video_id";

    protected static final String LOCALE_SEPARATOR = "_";

	public static final DesktopActivity.DorlebexApps[] DORLEBEX_APPS = new DesktopActivity.DorlebexApps[] {
		DesktopActivity.DorlebexApps.MARKET,
		DesktopActivity.DorlebexApps.BROWSER,
		DesktopActivity.DorlebexApps.TV,
		DesktopActivity.DorlebexApps.GAMES,
		DesktopActivity.DorlebexApps.BACKGROUND};

	/**
	 * Static and not final, so all instances share it; onCreate appends the version suffix only
	 * once.
	 */
	private static String FLASH_APP_URL_ADDRESS = "http://vendor.example/parents/mobile_flash_install.php";

	/**
	 * Number of parallel loaders that FavoritesLazyLoadingTask starts on one shared queue.
	 */
	protected static final int MAX_ASYNC_TASK_FOR_LOADING_IMAGES = 3;
	
	protected boolean _enableItemScale = false;
	/**
	 * When true, onCreate skips setLastActivity and ActivityFinishReceiver does not finish the
	 * screen; a subclass must set it before BaseActivity.onCreate runs for onCreate to see it.
	 */
	protected boolean _isDesktopActivity = false;

	protected DorlebexDataRepository _dataRepository = null;

	private ConnectivityManager _connectionManager = null;
	
	protected FrameLayout _baseScreenContainerLayout;
	protected IndicationView _progressBarLinearLayout;
	protected ErrorNotificationDialog _errorNotificationDialog;
	protected DorlebexProgressView _progressDialog;

	private ActivityFinishReceiver mActivityFinishReceiver = null;

	private LinearLayout _contentLinearLayout;
	/**
	 * Two stacked image views that animateSetBackground uses to fade a new background in over the
	 * old one.
	 */
	private ImageView _screenBackgroundImage = null;
	private ImageView _screenBackgroundImageToAnimate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mActivityFinishReceiver = new ActivityFinishReceiver();
		registerReceiver(mActivityFinishReceiver, IntentFilter.create(BaseActivity.FINISH_ACTIVITY, BaseActivity.FINISH_ACTIVITY_TYPE));

		// Major part of the release string, e.g. "4.4.2" gives "4".
		String deviceAndroidVersion = Build.VERSION.RELEASE.split("\\.")[0];
		// the address is static, so the version is appended only once
		if (!FLASH_APP_URL_ADDRESS.contains("?version="))
			FLASH_APP_URL_ADDRESS = FLASH_APP_URL_ADDRESS + "?version=" + deviceAndroidVersion;

		// Read only from saved state, so on a fresh start this stays false and the window flags
		// below are left unchanged.
		boolean notUseFullScreenTheme = false;

		if(savedInstanceState != null)
			notUseFullScreenTheme = savedInstanceState.getBoolean(FULL_SCREEN_NO_TITLE);

		// leave full screen mode on screens that are not of normal size
		if (notUseFullScreenTheme) {
			// Masks the size class out of screenLayout; any size other than normal forces the
			// window out of full screen.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

        // The lookups below expect base_layout to contain these view ids.
        setContentView(R.layout.base_layout);

		DorlebexApplication dorlebexApplication = (DorlebexApplication) getApplication();

		if(!_isDesktopActivity)
			dorlebexApplication.setLastActivity(this);

		_dataRepository = dorlebexApplication.getDorlebexRepository();

		// Any exception, such as no stored parent or a null language, is swallowed and the device
		// locale stays in place.
		try	{
			setUserLocale(_dataRepository.getParent().getLanguage());
		} catch (Exception e) {}

		try
		{
			// If this fails, _activeKid stays null and setBackgroundImage falls back to the given
			// or default drawable.
			LoginResponse.Parent parent = _dataRepository.getParent();
			_activeKid = _dataRepository.getActiveKid(parent.getUserID());
		}
		catch (Exception e) {
			Logger.e(e, "****** Kid dose not exists **********");
		}

		// Item scaling is on for small, large and xlarge layouts and off only for normal.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			_enableItemScale = false;
		}
		else
		{
			_enableItemScale = true;
		}

		_contentLinearLayout = (LinearLayout)findViewById(R.id.base_screen_content_linear_layout);
		
		_connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		_progressBarLinearLayout = (IndicationView)findViewById(R.id.indication_view);
		_progressDialog	= (DorlebexProgressView)findViewById(R.id.progress_dialog_view);
		
		_baseScreenContainerLayout = (FrameLayout)findViewById(R.id.base_screen_container);
		_screenBackgroundImageToAnimate = (ImageView)findViewById(R.id.base_screen_background_image_to_animate);
		_screenBackgroundImage = (ImageView)findViewById(R.id.base_screen_background_image);
	}

	/**
	 * The layout is inflated without a parent and then added to fill _contentLinearLayout, so this
	 * works only after onCreate has bound that layout; each call adds one more child.
	 */
	protected void setContent(int layoutToInclude)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(layoutToInclude, null);
		_contentLinearLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Precedence is the active kid's stored bitmap, then the given drawable, then the
	 * deafult_background resource set as the view's background. Only the kid's drawable is
	 * returned, so the result is null whenever a fallback was used.
	 */
	protected Drawable setBackgroundImage(Drawable defaultBackGroundDrawable)
	{
		Drawable backGroundDrawable = null;

		if (_dataRepository != null && _activeKid != null)
		{
			Bitmap back = _dataRepository.getBackgroundBitmap(_activeKid.getId());
			
			if (back != null)
				backGroundDrawable = new BitmapDrawable(getResources(), back);
		}
		
		if (backGroundDrawable != null)
		{
			_screenBackgroundImage.setImageDrawable(backGroundDrawable);
		}
		else
		{
			if (defaultBackGroundDrawable != null)
			{
				_screenBackgroundImage.setImageDrawable(defaultBackGroundDrawable);
			}
			else
			{
				_screenBackgroundImage.setBackgroundResource(R.drawable.deafult_background);
			}
		}
		
		return backGroundDrawable;
	}

	/**
	 * Any exception, for example before _progressDialog is bound, is swallowed.
	 */
	protected void showProgressBar(String textToShow, String title)
	{
		try
		{
			_progressDialog.show(textToShow);
		}
		catch (Exception e) {}
	}

	protected void hideProgressBar()
	{
		try
		{
			if(_progressDialog != null)
				_progressDialog.hide();
		}
		catch (Exception e) {}
	}

	protected boolean progressBarIsShowing()
	{
		return _progressDialog != null ? _progressDialog.progressBarIsVisibale() : false;
	}

	/**
	 * True when the active network is connected. Otherwise it falls back to whether the Wi-Fi
	 * network is connected or connecting, and any exception in that fallback leaves the result
	 * false.
	 */
	protected boolean isInternetConnection()
	{
		boolean res = true;

		if (_connectionManager == null || _connectionManager.getActiveNetworkInfo() == null || !_connectionManager.getActiveNetworkInfo().isConnected())
		{
			res = false;

			try
			{
				NetworkInfo nInfo = _connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				res = nInfo.isConnectedOrConnecting();
			}
			catch (Exception ex) { }
		}

		return res;
	}

	/**
	 * Reports the event to the analytics agent, then shows the no-network dialog, whose exit
	 * button calls the given listener. The dialog is kept for isErrorNotificationDialogShowing and
	 * dismissErrorNotificationDialog, and each call replaces the earlier reference.
	 */
	protected void showErrorNotificationDialog(IOnExitButtonClickListener exitFromCurrentScreen)
	{
		FlurryAgent.onError("Kido'z Desktop Error", "No Internet Alert", "");

		_errorNotificationDialog = new ErrorNotificationDialog(BaseActivity.this, "", getString(R.string.no_network_connection), getString(R.string.dialog_contact));
		_errorNotificationDialog.setOnExitButtonClickListener(exitFromCurrentScreen);

		try
		{
			_errorNotificationDialog.show();
		}
		catch (Exception ex)
		{
			Logger.e(ex, ex.getMessage());
		}
	}

	protected boolean isErrorNotificationDialogShowing()
	{
		return _errorNotificationDialog != null ? _errorNotificationDialog.isShowing() : false;
	}

	protected void dismissErrorNotificationDialog()
	{
		if (_errorNotificationDialog != null)
			_errorNotificationDialog.exit();
	}

	/**
	 * The package counts as installed when the package manager returns its info;
	 * NameNotFoundException means it is not installed.
	 */
	private boolean isFlashInstalled()
	{
		boolean resFlag = false;

		try
		{
			ApplicationInfo info = getPackageManager().getApplicationInfo(FLASH_PACKAGE_NAME, 0);

			if (info != null)
				resFlag = true;
		}
		catch (PackageManager.NameNotFoundException notFound){}

		return resFlag;
	}

	/**
	 * Does nothing if the package is present. Otherwise the dialog's OK opens MarketActivity with
	 * the version-suffixed address and the active kid's id.
	 */
	protected void installFlashIfNeeded()
	{
		if (!isFlashInstalled())
		{
			final AppDownloadConfirmDialog appDownloadConfirmDialog = new AppDownloadConfirmDialog(BaseActivity.this);

			appDownloadConfirmDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
			{
				@Override
				public void onClick()
				{
					appDownloadConfirmDialog.exit();
				}
			});

			appDownloadConfirmDialog.setOkButtonClickListener(new IOnOkButtonClickListener()
			{
				@Override
				public void onClick()
				{
					appDownloadConfirmDialog.exit();

					Log.d("Text", "MARKET ********installFlashIfNeeded*********** ");
					Intent intent = new Intent(BaseActivity.this, MarketActivity.class);
					intent.putExtra(WEB_PAGE_TO_LOAD_EXTRA, "" + FLASH_APP_URL_ADDRESS);
					if (_activeKid != null)
						intent.putExtra(KID_ID, _activeKid.getId());
					startActivity(intent);
				}

				@Override
				public void onClick(String password) { }

				@Override
				public void onForgotPasswordClick() { }
			});

			appDownloadConfirmDialog.show();
		}
	}

	/**
	 * Copies the named file from the app's databases directory into a fixed folder on external
	 * storage, creating the folder when needed. The failure toast shows when storage is not
	 * writable, the source is missing or any exception occurs.
	 */
	protected void copyDB(String dbFileNameToCopy)
	{
		boolean copied = false;

		try {

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String backupDBPath = dbFileNameToCopy;
				File currentDB = new File(Environment.getDataDirectory() + "/data/com.dorlebex/databases/" + backupDBPath);

				File backupDBDir = new File(sd + File.separator + "Dorlebex" + File.separator + "Databases");

				if(!backupDBDir.exists() || !backupDBDir.isDirectory() )
					backupDBDir.mkdirs();

				File backupDB = new File(backupDBDir, backupDBPath);
				if (currentDB.exists()) {
					FileChannel src = null;
					FileChannel dst = null;
					try {
						src = new FileInputStream(currentDB).getChannel();
						dst = new FileOutputStream(backupDB).getChannel();
						dst.transferFrom(src, 0, src.size());
					} finally {
						try {
							if (src != null)
								src.close();
						} finally {
							if (dst != null)
								dst.close();
						}
					}
					copied = true;
				}
			}
		} catch (Exception e) {
			copied = false;
			Logger.e(e, "Error copying database file " + dbFileNameToCopy);
		}

		if (copied)
			Toast.makeText(this, "Copy DB " + dbFileNameToCopy + " succeed", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "Copy DB Fail !", Toast.LENGTH_SHORT).show();
	}

	/**
	 * On API 11 and later, each resume dims the system bars with the low-profile flag; exceptions
	 * are ignored.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onResume()
	{
		super.onResume();

		try
		{
			View rootView = this.findViewById(android.R.id.content);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}

		}catch (Exception ex){}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Asks the package manager for preferred activities that match a MAIN/HOME filter, limited to
	 * this package; any match means this app is the chosen home.
	 */
	protected boolean isMyLauncherDefault()
	{
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		final String myPackageName = getPackageName();

		List<ComponentName> activities = new ArrayList<ComponentName>();
		final PackageManager packageManager = getPackageManager();

		packageManager.getPreferredActivities(filters, activities, myPackageName);

		boolean isDefault = false;

		if (activities != null && activities.size() != 0)
		{
			isDefault = true;
		}

		return isDefault;
	}

	/**
	 * Works only for bitmap drawable resources; any other drawable, or any failure, gives null.
	 */
	public static Drawable getRoundedImage(int imageId, Context context)
	{
		BitmapDrawable res = null;

		try
		{
			Bitmap ib = ((BitmapDrawable)context.getResources().getDrawable(imageId)).getBitmap();

			Bitmap destIb = BitmapUtils.getRoundedBitmap(ib, PIXELS_TO_ROUND);

			res = new BitmapDrawable(destIb);
		}
		catch (Exception ex) {}

		return res;
	}

	/**
	 * A request is sent only when more than 30 minutes have passed since the last successful send.
	 * For example, a last success at 1,000,000 ms and now 2,500,000 gives 1,500,000, which is not
	 * above 1,800,000, so nothing is sent. The timestamp is saved only on success, so a failed
	 * request starts no wait.
	 */
	protected void sendPasswordToUser(final String mail, final String language)
	{
		final ForgotPasswordSharedPreference forgotPasswordSharedPreference = new ForgotPasswordSharedPreference(getApplicationContext());

		long now = (System.currentTimeMillis());

		boolean sendPassword = now - forgotPasswordSharedPreference.getLastPasswordUpdateTimestamp() > THIRTY_MINUTES_IN_MS;

		if(sendPassword)
		{
			AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>()
			{
				Result regResult = null;

				@Override
				protected Void doInBackground(Void... params)
				{
					Registration r = new Registration();
					regResult = r.forgotPassword(mail, language);
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					boolean sendSuccess = regResult != null && regResult.isSuccess();

					if(sendSuccess)
						forgotPasswordSharedPreference.setLastPasswordUpdateTimestamp((System.currentTimeMillis()));
				}
			};

			// Before Honeycomb, execute() already runs tasks in parallel; from Honeycomb on, the
			// thread-pool executor keeps this task from queuing behind serial ones.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				t.execute();
			else
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

    /**
     * The key is a language or language_country: "pt_BR" gives Locale("pt","BR") and "he" gives
     * Locale("he"). The code sets the JVM default and the resource configuration, so strings
     * loaded afterwards use the new locale. A null key throws, which onCreate catches.
     */
    protected void setUserLocale(String selectedLocaleKey)
    {
        String[] selectedLocale = selectedLocaleKey.split(LOCALE_SEPARATOR);

        Locale locale = null;

        if(selectedLocale != null && selectedLocale.length > 1)
            locale = new Locale(selectedLocale[0], selectedLocale[1]);
        else if (selectedLocale != null && selectedLocale.length > 0)
            locale = new Locale(selectedLocale[0]);
        else
            return;

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        _defaultLocale = selectedLocaleKey;
    }

	/**
	 * Finishes every live non-desktop instance when the finish broadcast arrives.
	 */
	public final class ActivityFinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(!_isDesktopActivity)
				finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mActivityFinishReceiver != null)
			unregisterReceiver(mActivityFinishReceiver);

	}

	/**
	 * The current drawable must be copied to the back view before setBackgroundImage replaces it,
	 * so the old image stays visible while the front view fades in.
	 */
	public void animateSetBackground(Drawable backgroundDrawable)
	{
		_screenBackgroundImageToAnimate.setImageDrawable(_screenBackgroundImage.getDrawable());

		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		setBackgroundImage(backgroundDrawable);

		_screenBackgroundImage.startAnimation(fadeInAnimation);
	}


}
