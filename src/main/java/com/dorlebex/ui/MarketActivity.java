/*
 * Hosts a web-based app market in a WebView and downloads the APKs its pages ask for, showing
 * progress in a dialog. Page script calls the "Android" bridge, which posts to the UI thread,
 * where runInstallProcess starts a DownloadApk and an AsyncTask that polls it. When an install
 * finishes, its package name is added to a set, which onPause saves for the current kid. The
 * activity binds to AppsMonitorService in onStart and unbinds in onDestroy, and also before each
 * new download.
 */
package com.dorlebex.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.safety.AppsMonitorService;
import com.dorlebex.logic.safety.IDorlebex_AIDL;
import com.dorlebex.logic.sites.DownloadApk;
import com.dorlebex.logic.sites.IOnAppInstallFinishListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.HashMap;
import java.util.HashSet;

public class MarketActivity extends BaseActivity {
	/**
	 * Appended to the whole percentage, so 42 is shown as "42/100".
	 */
	private static final String PERCENTAGE_FOOTER = "/100";
	protected static final String PERCENTAGE = "%";
	private WebView _marketWebView;
	private Handler _handler;
	public static final String URL_KEY = "urlKey";
	/**
	 * Holds package names, not paths, of apps whose install finished; being a set, installing the
	 * same app twice stores it once.
	 */
	private HashSet<String> _installedAppPathSet = new HashSet<String>();
	private boolean _calledOnPauseAtAppInstallFinish = false;
	private String newAppPackageName;
	private String _appPackageName = null;
	private boolean _finishThisActivity = true;
	private TextView _progressOf;
	private TextView _progressBarPercentage;
	private DownloadApk _downloadApk;
	protected Dialog _progressBarDialog;
	protected ProgressBar _progressBar;
	/**
	 * Delay in milliseconds between progress polls in the download task.
	 */
	private int _updatedProgress;
	private static final int DOWNLOAD_REFRESH_TIME = 300;
	/**
	 * Non-null only while connected; bind and unbind both test it, so it doubles as the bound
	 * flag.
	 */
	private IDorlebex_AIDL _iRemoteServiceBinder = null;
	private String _kidId;
	public static final String IS_GUEST_MODE = "is_Guest_Mode";
	private AsyncTask<DownloadApk.ApkFileTransferData, Integer, Boolean> _downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Text", "MARKET ********onCreate*********** ");
		_handler = new Handler();
		setContent(R.layout.market_layout);
		// Normal-size screens (phones) are locked to portrait and all other sizes to landscape;
		// the zoom choice below uses the same test.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		String downloadToPath = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The start page of the market; it also sets the one host the WebView client will
			// follow, so without it no link is loaded.
			downloadToPath = bundle.getString("web_page_to_load_extra");
			_kidId  = bundle.getString("kid_id");
		}
		DorlebexHeaderView dorlebexHeaderView = (DorlebexHeaderView) findViewById(R.id.market_header_view);
		dorlebexHeaderView.setLogo(getResources()
				.getDrawable(R.drawable.top_market_logo_selector));
		dorlebexHeaderView.setActionImage(getResources().getDrawable(
				R.drawable.home_btn_selector));
		dorlebexHeaderView.setIconImageMargin((int) (getResources()
				.getDimension(R.dimen.market_header_icon_left_padding)),
				(int) (getResources()
						.getDimension(R.dimen.market_header_icon_top_padding)),
				0, 0);
		_marketWebView = (WebView) findViewById(R.id.market_web_view);
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			_marketWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			_marketWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		_marketWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes JavaScriptInterface to page script as window.Android, which is how the market
		// page triggers installApplication.
		_marketWebView.addJavascriptInterface(new JavaScriptInterface(),
				"Android");
		_marketWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		final String marketUrl = downloadToPath;
		_marketWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the market's own pages, which may call the install bridge, load here; other links are not followed.
				String host = Uri.parse(url).getHost();
				if (marketUrl != null && host != null
						&& host.equals(Uri.parse(marketUrl).getHost())) {
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never navigates by itself;
				// allowed pages are loaded explicitly above and all others are dropped.
				return true; // we consumed
				// the event
			}
		});
		_marketWebView.loadUrl(downloadToPath);

		// Init progress bar.
		getApplicationContext();
		LayoutInflater loadMoreViewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = loadMoreViewInflater.inflate(R.layout.progress_bar, null);
		_progressBarDialog = new Dialog(this);
		// Cancelling the dialog stops both the transfer and the polling task, and clearing
		// _downloadTask lets the next install request start a fresh download.
		_progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Both are checked for null because the dialog can be cancelled before any
				// download was created.
				if (_downloadApk != null) {
					_downloadApk.interruptDownloading();
				}
				if (_downloadTask != null) {
					_downloadTask.cancel(true);
					_downloadTask = null;
				}
			}
		});
		_progressBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_progressBarDialog.setContentView(layout);
		_progressBar = (ProgressBar) layout
				.findViewById(R.id.downloadNotification_downloadProgressBar);
		_progressBarPercentage = (TextView) layout
				.findViewById(R.id.progress_bar_percentage_text_view);
		_progressOf = (TextView) layout
				.findViewById(R.id.progress_bar_number_text_view);
				
		dorlebexHeaderView
				.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {

					@Override
					public void onActionButtonClick() {
						Log.d("Text", "MARKET ********onActionButtonClick*********** ");
						finish();
					}

					@Override
					public void onIconClick() {
						Log.d("Text", "MARKET ********onIconClick*********** ");
						finish();
					}

				});
	}

	private void runInstallProcess(String apkUrl) {
		_finishThisActivity = false;
		try {
			// Split the url in order to get the apk name.
			String[] urlSplitted = apkUrl.split("/");
			String apkName = urlSplitted[(urlSplitted.length - 1)];

			// Flurry event.
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			// Put the user status.
			if (DorlebexApplication.getIsGuestMode()) {
				eventArgsHashMap.put("User Status", "Guest Mode");
			} else {
				eventArgsHashMap.put("User Status", "Registered User");
			}
			// Put the downloaded application name.
			eventArgsHashMap.put("Application Name", apkName);
			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
			// Records an analytics event with the user status, the APK name and a fixed referral
			// value.
			FlurryAgent.logEvent("App Download",eventArgsHashMap);

			// Create progress bar and start downloading the application.
			_progressBarDialog.show();
			// If a download is already running, the dialog is only shown again and no second
			// download is started.
			if (_downloadTask == null) {
				_downloadApk = new DownloadApk(getApplicationContext(), apkUrl,
						apkName);
				_downloadApk
						.setOnAppInstallFinishListener(new IOnAppInstallFinishListener() {

							@Override
							public void onAppInstallFinish(String pathToFileApk) {
								// Set the flag that the install finished.
								_calledOnPauseAtAppInstallFinish = true;
								// Get the package name.
								try {
									_appPackageName = getApkPackageName(pathToFileApk);
								} catch (Exception ignored) {
								}
								String name = null;
								try {
									name = getAppName(pathToFileApk);
								} catch (Exception e) {
									Log.d("Text", "MARKET ********Exception*********** ");
								}
								// The package is recorded only if both its package name and its
								// label could be read from the downloaded archive.
								if (_appPackageName != null && name != null) {
									_installedAppPathSet
											.add(_appPackageName);
								}
							}
						});

				unbindFromService();
				// processApk returns the shared transfer state that the background task polls; the
				// download itself is driven by DownloadApk.
				DownloadApk.ApkFileTransferData apkFileTransferData = _downloadApk
						.processApk();
				_downloadTask = new AsyncTask<DownloadApk.ApkFileTransferData, Integer, Boolean>() {

					protected void onPreExecute() {
						Log.d("Text", "Dev: Progress: " + 0 + "%");
					};

					@Override
					protected Boolean doInBackground(
							DownloadApk.ApkFileTransferData... params) {
						Log.d("Text", "MARKET ********doInBackground*********** ");
						DownloadApk.ApkFileTransferData apkFileTransferData = params[0];
						// Polls every DOWNLOAD_REFRESH_TIME ms, publishing the percentage and
						// total bytes, until the transfer reports it is finished or the task is
						// cancelled.
						while (!apkFileTransferData.isFinished()) {
							publishProgress(new Integer(
									apkFileTransferData
											.getTransferPercentageCompleted()),
									new Integer(apkFileTransferData
											.getTotalBytesDownloaded()));
							// cancel(true) interrupts this sleep; the exception is swallowed and
							// the isCancelled check below then ends the loop.
							try {
								Thread.sleep(DOWNLOAD_REFRESH_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Check if the download was interrupted.
							if (isCancelled()) {
								break;
							}
						}
						return null;
					}

					protected void onProgressUpdate(Integer... progress) {
						super.onProgressUpdate(progress);
						Log.d("Text", "MARKET ********onProgressUpdate*********** ");
						// Only the percentage is used; the byte count in progress[1] is ignored.
						// For 42 the views show "42", "42/100" and a bar at 42.
						_progressBarPercentage
								.setText(Integer.toString(progress[0]));
						_progressOf.setText(progress[0]
								+ PERCENTAGE_FOOTER);
						_progressBar.setProgress(progress[0]);
					};

					@Override
					protected void onPostExecute(Boolean result) {
						try {
							_progressBarDialog
									.dismiss();
						} catch (Exception ex) {
							Logger.e(ex, ex.getMessage());
						}
						_downloadTask = null;
					}

				}.execute(apkFileTransferData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Text", "Dev: Exception: " + "ApkInstallerActivity"
					+ ": onClick");
		}
	}

	/**
	 * Reads the label from the APK file itself, not from an installed package, so it works before
	 * installation completes.
	 */
	protected String getAppName(String pathToFileApk) {
		String apkPath = pathToFileApk;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		final ApplicationInfo applicationInfo = info.applicationInfo;
		return (String) applicationInfo.loadLabel(pm);
	}

	/**
	 * Like getAppName, it parses the archive on disk; callers wrap it in try because a file that
	 * cannot be parsed makes this throw.
	 */
	private String getApkPackageName(String pathToFileApk) {
		String apkPath = pathToFileApk;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		return info.packageName;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("Text", "MARKET ********onOptionsItemSelected*********** ");
		switch (item.getItemId()) {
		// The home item is consumed without doing anything.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void onPause() {
		Log.d("Text", "MARKET ********onPause*********** ");
		super.onPause();
		try {
			// Saves the collected package names for this kid and hands them to the application
			// object; any failure is ignored so pausing never fails.
			_dataRepository.setDownloadedApps(_kidId, _installedAppPathSet);
			DorlebexApplication dorlebexApplication = (DorlebexApplication) getApplicationContext();
			dorlebexApplication.setMarketDownloadedApps(_installedAppPathSet);
		} catch (Exception e) {
		}
	}

	private class JavaScriptInterface {
		private String _url;

		@SuppressWarnings("unused")
		public void installApplication(final String url) {
			_url = url;
			Log.d("Text", "Dev: installApp: url: " + url);
			_handler.post(new Runnable() {
				public void run() {
					runInstallProcess(_url);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Text", "MARKET ********onResume*********** ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindFromService();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("Text", "MARKET ********onRestart*********** ");
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindToService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only leaves the activity when there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && _marketWebView != null) {
			if (_marketWebView.canGoBack()) {
				_marketWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// ###############SERVICE CONNECTION################

	private ServiceConnection _connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			_iRemoteServiceBinder = null;
			// Disconnected.
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the AIDL proxy used for calls to the monitor service.
			_iRemoteServiceBinder = IDorlebex_AIDL.Stub.asInterface(service);
		}
	};

	private void bindToService() {
		if (_iRemoteServiceBinder == null) {
			Intent intentToService = new Intent(this,
					AppsMonitorService.class);
			// Passes the current guest-mode flag to the monitor service with the bind request.
			intentToService.putExtra(IS_GUEST_MODE,
					DorlebexApplication.getIsGuestMode());
			bindService(intentToService, _connection,
					Context.BIND_AUTO_CREATE);

		}
	}

	private void unbindFromService() {
		// Skipped when not connected, so calling it twice, as runInstallProcess and onDestroy can,
		// does not unbind twice.
		if (_iRemoteServiceBinder != null) {
			unbindService(_connection);
			_iRemoteServiceBinder = null;
		}
	}
}
