/*
 * Hosts the parental-control web page in a WebView and carries out the native actions that page
 * asks for: opening a kid's app manager, downloading and installing an app, changing a kid's
 * avatar, sharing and rating. Page JavaScript reaches the inner interface class, whose methods
 * hand the work to the UI thread through _handler, because WebView script calls do not arrive on
 * the UI thread. App downloads are tracked by a polling AsyncTask that drives a cancellable
 * progress dialog. Package names of finished installs are saved in onPause. Avatar images come
 * back through onActivityResult and are uploaded on a background task. _kidId is shared by the
 * avatar chooser, onActivityResult and onPause.
 */
package com.dorlebex.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.login.Login;
import com.dorlebex.logic.sites.DownloadApk;
import com.dorlebex.logic.sites.DownloadApk.ApkFileTransferData;
import com.dorlebex.logic.sites.IOnAppInstallFinishListener;
import com.dorlebex.ui.dialogs.ChooseOptionDialog;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnParentalControlHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.ParentalControlHeaderView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ParentalControlActivity extends BaseActivity {  

	/**
	 * Bridge object that onCreate registers under the script name "Android". The page calls its
	 * public methods, and any of them that launch activities or touch views post that work to
	 * _handler.
	 */
	private class JavaScriptInterface {

		/**
		 * Holds the URL of the latest install request until the posted runnable reads it, so a
		 * second request made before that runnable runs replaces the first.
		 */
		private String _url;

		/**
		 * This method will run the Apps' Manager activity for the selected kid.
		 */
		public void displayAppsManager(final String kidId) {

			// Posting onto the main-thread Handler moves the login and the progress UI in
			// runManageAppsActivity onto the UI thread.
			_handler.post(new Runnable() {

				@Override
				public void run() {

					runManageAppsActivity(kidId);
				}
			});
		}

		/**
		 * This method will run the install process of the selected app.
		 */
		public void installApplication(String url) {

			_url = url;

			Log.d("Text", "Alex: installApp: url: " + url);

			_handler.post(new Runnable() {

				@Override
				public void run() {

					runInstallProcess(_url);
				}
			});
		}

		/**
		 * Builds a chooser offering camera or gallery and starts the matching picker. The result
		 * is handled in onActivityResult under CAMERA_PIC_REQUEST or SELECT_PICTURE.
		 */
		public void changeKidAccountPicture(String kidID) {

			// The picker result does not carry the kid, so onActivityResult and onPause read this
			// field to know whose avatar and app set to use.
			_kidId = kidID;

			_finishThisActivity = false;

			DorlebexApplication.global().getTracker()
					.trackEvent("changed_avatar");

			String[] opsChars = new String[] {
					getResources().getString(R.string.camera),
					getResources().getString(R.string.gallery) };

			PackageManager packageManager = getPackageManager();

			Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String cameraPack = getBuiltInCameraAppPackageName();

			// Only when no camera app matches MATCH_DEFAULT_ONLY does this fall back to whatever
			// activity the capture intent resolves to, so the chooser can still show an icon.
			if (cameraPack == null && camIntent.resolveActivity(packageManager) != null) {

				cameraPack = camIntent.resolveActivity(packageManager)
						.getPackageName();
			}

			Intent galIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			String galleryPack = galIntent.resolveActivity(packageManager) != null
					? galIntent.resolveActivity(packageManager).getPackageName() : null;

			Drawable cameraAppIcon = null;
			Drawable galleryAppIcon = null;

			// Both icon lookups share one try block, so an unknown camera package leaves the
			// gallery icon unset as well. A null entry in icons is then passed to the dialog as
			// is.
			try {

				if (cameraPack != null) {
					cameraAppIcon = packageManager.getApplicationIcon(cameraPack);
				}
				if (galleryPack != null) {
					galleryAppIcon = packageManager.getApplicationIcon(galleryPack);
				}

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}

			// The icon order must match opsChars, because the click handler treats index 0 as
			// camera and 1 as gallery.
			Drawable[] icons = new Drawable[] { cameraAppIcon, galleryAppIcon };

			final ChooseOptionDialog optionDialog = new ChooseOptionDialog(
					ParentalControlActivity.this, opsChars, icons,
					getResources().getString(R.string.select_image_from));
			optionDialog
					.setOnItemClickListener(new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (which == 0) {

								String cameraPackageName = getBuiltInCameraAppPackageName();

								// A known camera package pins the capture intent to that app.
								// Otherwise the system picks a handler.
								if (cameraPackageName != null) {

									Intent intent = new Intent();
									intent.setPackage(cameraPackageName);
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

									startActivityForResult(intent,
											CAMERA_PIC_REQUEST);

								} else {

									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(cameraIntent,
											CAMERA_PIC_REQUEST);
								}

							} else if (which == 1) {

								Intent galIntent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								galIntent.setType("image/*");
								startActivityForResult(galIntent,
										SELECT_PICTURE);
							}

							// Dismissing happens for every index, including any index other than 0
							// or 1, which starts nothing.
							dialog.dismiss();
						}
					});

			// The dialog is built on the script thread but is shown through _handler so that it
			// opens on the UI thread.
			_handler.post(new Runnable() {

				@Override
				public void run() {

					optionDialog.openDialog();
				}
			});
		}

		/**
		 * Shares the store listing as plain text, and starts the share only when at least one
		 * activity can receive it, which avoids an ActivityNotFoundException.
		 */
		public void shareDorlebex() {

			
			String marketLink = "market://details?id="
					+ getApplicationContext().getPackageName();
			Uri.parse(marketLink);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.dorlebex");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			List<ResolveInfo> activityList = getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			if (activityList.size() > 0) {
				startActivity(shareIntent);
			}
		}

		/**
		 * Opens this app's store page through a market: URI, but only if some installed activity
		 * can handle that scheme.
		 */
		public void rateDorlebex() {
			
			Uri uri = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			if (getPackageManager().queryIntentActivities(rateAppIntent, 0)
					.size() > 0) {
				rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(rateAppIntent);
			}
		}
	}

	/**
	 * Request code for the gallery picker, matched in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;

	/**
	 * Appended to the percentage in the progress dialog, so a progress of 42 shows as "42/100".
	 */
	private static final String PERCENTAGE_FOOTER = "/100";

	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;

	/**
	 * Milliseconds between progress polls in the download task, about three updates a second.
	 */
	private static final int DOWNLOAD_REFRESH_TIME = 300;

	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run on that thread.
	 */
	private Handler _handler;

	private WebView _parentalControlWebView;

	private TextView _progressBarPercentage;

	private TextView _progressOf;

	/**
	 * Address the page is POSTed to. Its host also decides which links stay inside the WebView.
	 */
	String _webUrl = null;

	String _postData = null;

	private DownloadApk _downloadApk;

	/**
	 * Non-null while a download is being polled. runInstallProcess starts a new download only when
	 * this is null.
	 */
	private AsyncTask<ApkFileTransferData, Integer, Boolean> _downloadTask;
	protected Dialog _progressBarDialog;
	protected ProgressBar _progressBar;
	private boolean _finishThisActivity = true;
	private String _kidId;
	/**
	 * Holds package names of apps whose install finished, not file paths. It is saved for _kidId
	 * in onPause.
	 */
	private HashSet<String> _installedAppPathSet = new HashSet<String>();
	private boolean _calledOnPauseAtAppInstallFinish = false;
	private String _appPackageName = null;
	private String _callingActivityName = null;

	/**
	 * This method will run the Apps' Manager activity for the selected kid.
	 */
	private void runManageAppsActivity(final String kidId) {

		_finishThisActivity = false;

		showProgressBar(getString(R.string.loading), null);

		new AsyncTask<Void, Void, Void>() {

			// Stays null when any step of the login fails, and onPostExecute uses that to choose
			// the login screen.
			LoginResponse.Parent parent;

			@Override
			protected Void doInBackground(Void... params) {

				try {

					Login login = new Login(getApplicationContext());

					parent = _dataRepository.getParent();

					login.doLogin(parent.getEmail(), parent.getPassword());

					login.loginKid(kidId, parent.getUserID());

				} catch (Exception e) {

					parent = null;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// onPostExecute runs on the UI thread, so the indicator is hidden and the next
				// activity started there, after the network work has finished.
				hideProgressBar();

				if (parent != null) {

					Intent intent = new Intent(ParentalControlActivity.this,
							ManageAppsActivity.class);
					intent.putExtra("kid_id", kidId);

					startActivity(intent);
				} else {

					FlurryAgent.onError("Kido'z Desktop Error", "Login Alert",
							"");

					Intent intent = new Intent(ParentalControlActivity.this,
							LoginActivity.class);

					startActivity(intent);
				}
			}
		}.execute();
	}

	/**
	 * Reads the launch extras, sets up the WebView and its link policy, loads the page by POST,
	 * wires the header buttons, and builds the download progress dialog used by runInstallProcess.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_handler = new Handler();

		setContent(R.layout.parental_control_layout);

		DorlebexApplication dorlebexApplication = ((DorlebexApplication) getApplication());

		dorlebexApplication.setFinishThisActivity(true);

		// Locking the screen orientation to portrait for normal screen size devices.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// Normal-size screens are held in portrait. Every other size class, small, large or
			// xlarge, is forced to landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Bundle bundle = getIntent().getExtras();

		// With no extras, _webUrl and _postData stay null, so no page is loaded and every link
		// opens outside.
		if (bundle != null) {

			_callingActivityName = bundle
					.getString("calling_activity");

			_webUrl = bundle.getString("web_url");

			_postData = bundle.getString("post_data");

			_kidId = bundle.getString("kid_id");
		}

		ParentalControlHeaderView parentalControlHeaderView = (ParentalControlHeaderView) findViewById(R.id.parental_control_header_view);

		parentalControlHeaderView.setLogo(getResources().getDrawable(
				R.drawable.top_parental_logo_selector));

		_parentalControlWebView = (WebView) findViewById(R.id.parental_control_web_view);

		_parentalControlWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		_parentalControlWebView.getSettings().setJavaScriptEnabled(true);

		_parentalControlWebView.addJavascriptInterface(
				new JavaScriptInterface(), "Android");

		_parentalControlWebView.getSettings().setPluginState(
				WebSettings.PluginState.ON);

		// Links whose host equals the host of _webUrl load inside the WebView. Any other link, or
		// every link when _webUrl is null, goes to an external ACTION_VIEW handler. Returning true
		// means the WebView never follows a link on its own.
		_parentalControlWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String host = Uri.parse(url).getHost();

				if (_webUrl != null && host != null
						&& host.equals(Uri.parse(_webUrl).getHost())) {

					view.loadUrl(url);

				} else {

					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e("Text", "No activity to open url", e);
					}
				}

				return true;
			}
		});

		// Providing the tablet to load the apps HTML page with the web application
		if (_postData != null) {

			// The page is only ever loaded by POSTing _postData as UTF-8 bytes. Without post data
			// the WebView stays empty.
			_parentalControlWebView.postUrl(_webUrl, EncodingUtils.getBytes(
					_postData, "UTF-8"));
		}

		// Setting the header buttons callbacks.
		parentalControlHeaderView
				.setOnParentalControlHeaderButtonsClickListener(new IOnParentalControlHeaderButtonsClickListener() {

					@Override
					public void onIconClick() {

						// Tapping the logo reloads the start page by repeating the same POST.
						if (_postData != null) {

							_parentalControlWebView.postUrl(_webUrl,
									EncodingUtils.getBytes(_postData, "UTF-8"));
						}
					}

					@Override
					public void onActionTextClick() {

						// Run the desktop activity.
						goBackToDorlebex();
					}

					@Override
					public void onActionButtonClick() {

						goBackToDorlebex();
					}

				});

		getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.progress_bar, null);

		// One dialog is built here and reused for every download. runInstallProcess shows it and
		// the download task dismisses it.
		_progressBarDialog = new Dialog(ParentalControlActivity.this);
		_progressBarDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// Cancelling the dialog stops the transfer and the polling task. Clearing
						// _downloadTask lets the next install request start a new download.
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
		_progressBarDialog.setContentView(view);

		// These views live in the inflated progress layout, not the activity layout, so they are
		// looked up on view.
		_progressBar = (ProgressBar) view
				.findViewById(R.id.downloadNotification_downloadProgressBar);

		_progressBarPercentage = (TextView) view
				.findViewById(R.id.progress_bar_percentage_text_view);
		_progressOf = (TextView) view
				.findViewById(R.id.progress_bar_number_text_view);
	}

	/**
	 * Back goes to the previous page in the WebView when one exists and the current URL does not
	 * contain "mobile_main". In every other case it returns to the desktop, and the key event is
	 * still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			boolean handled = false;

			if (_parentalControlWebView != null) {
				String url = _parentalControlWebView.getUrl();
				if (url != null && this._webUrl != null
						&& !url.contains("mobile_main")) {
					if (_parentalControlWebView.canGoBack()) {
						_parentalControlWebView.goBack();
						handled = true;
					}
				}
			}

			if (handled == false) {
				goBackToDorlebex();
			} else {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the installed package set for the current kid to the repository and to the application
	 * object. Any exception here is dropped and the pause goes on.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		try {

			_dataRepository.setDownloadedApps(_kidId, _installedAppPathSet);

			// Update the downloaded apps data at the global application object.
			DorlebexApplication dorlebexApplication = (DorlebexApplication) getApplicationContext();
			dorlebexApplication.setMarketDownloadedApps(_installedAppPathSet);

		} catch (Exception e) {

		}
	}

	/**
	 * Starts a timed analytics event with the user status, the optional calling activity and the
	 * referral. onDestroy ends it. This also marks the activity as finishable again after it
	 * returns from another activity.
	 */
	@Override
	protected void onResume() {

		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

		if (DorlebexApplication.getIsGuestMode()) {

			eventArgsHashMap.put("User Status", "Guest Mode");

		} else {

			eventArgsHashMap.put("User Status", "Registered User");
		}

		if (_callingActivityName != null) {
			eventArgsHashMap.put("Source", _callingActivityName);
		}

		eventArgsHashMap.put("Referral", "ANDROID_MARKET");

		FlurryAgent.logEvent("Parental Entered", eventArgsHashMap, true);

		_finishThisActivity = true;

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		FlurryAgent.endTimedEvent("Parental Entered");

		super.onDestroy();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * This method will run the install process of the selected app.
	 */
	private void runInstallProcess(String url) {

		_finishThisActivity = false;

		try {
			// Obtain the apk file data to be downloaded.

			String apkUrl = url;
			String apkName;

			// The file name is the last path segment. For example "x/y/game.apk" gives "game.apk".
			// String.split drops trailing empty strings, so "x/y/" gives "y".
			String[] urlSplitted = apkUrl.split("/");

			// Obtain the file name to be downloaded.
			apkName = urlSplitted[urlSplitted.length - 1];

			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

			if (DorlebexApplication.getIsGuestMode()) {

				eventArgsHashMap.put("User Status", "Guest Mode");

			} else {

				eventArgsHashMap.put("User Status", "Registered User");
			}

			eventArgsHashMap.put("Application Name", apkName);

			eventArgsHashMap.put("Referral", "ANDROID_MARKET");

			FlurryAgent.logEvent("App Download", eventArgsHashMap);

			_progressBarDialog.show();

			if (_downloadTask == null) {

				_downloadApk = new DownloadApk(getApplicationContext(), apkUrl,
						apkName);

				_downloadApk
						.setOnAppInstallFinishListener(new IOnAppInstallFinishListener() {

							// Called when an install finishes. The package name is recorded only
							// when both it and the label can be read from the archive, and a
							// failure in either read is caught on its own.
							@Override
							public void onAppInstallFinish(String pathToFileApk) {

								Log.d("Text",
										"MARKET ********setOnAppInstallFinishListener*********** ");

								_calledOnPauseAtAppInstallFinish = true;
								try {
									_appPackageName = getApkPackageName(pathToFileApk);
								} catch (Exception e) {

								}
								String name = null;
								try {
									name = getAppName(pathToFileApk);
								} catch (Exception e) {
									Log.d("Text",
											"MARKET ********Exception*********** ");
								}

								if (_appPackageName != null && name != null) {
									_installedAppPathSet.add(_appPackageName);
								}
							}
						});

				// processApk returns the shared transfer state that the polling task reads, so it
				// has to be called before the task is executed.
				ApkFileTransferData apkFileTransferData = _downloadApk
						.processApk();

				_downloadTask = new AsyncTask<ApkFileTransferData, Integer, Boolean>() {

					/**
					 * This method will be called before the
					 * "doInBackground" method starts.
					 **/
					@Override
					protected void onPreExecute() {

						Log.d("Text", "Alex: Progress: 0%");
					}

					/**
					 * This method will poll the download progress until the
					 * transfer finishes or the task is cancelled.
					 **/
					@Override
					protected Boolean doInBackground(
							ApkFileTransferData... transferData) {

						Log.d("Text",
								"MARKET ********doInBackground*********** ");

						// Polls the shared state every DOWNLOAD_REFRESH_TIME ms until it reports
						// finished. It publishes the percentage first and the byte total second.
						ApkFileTransferData apkFileTransferData = transferData[0];

						while (apkFileTransferData.isFinished() == false) {

							publishProgress(
									new Integer(
											apkFileTransferData
													.getTransferPercentageCompleted()),
									new Integer(
											apkFileTransferData
													.getTotalBytesDownloaded()));

							// cancel(true) interrupts this sleep. The exception is caught, and the
							// isCancelled check right after it ends the loop.
							try {

								Thread.sleep(DOWNLOAD_REFRESH_TIME);

							} catch (InterruptedException e) {

								e.printStackTrace();
							}

							if (isCancelled()) {
								break;
							}
						}

						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... progress) {

						super.onProgressUpdate(progress);

						Log.d("Text",
								"MARKET ********onProgressUpdate*********** ");

						// Only the percentage, progress[0], is shown. The byte count published
						// with it is not displayed.
						_progressBarPercentage.setText(Integer
								.toString(progress[0]));
						_progressOf.setText(progress[0] + PERCENTAGE_FOOTER);

						_progressBar.setProgress(progress[0]);
					}

					/**
					 * This method will be called once the
					 * "doInBackground" method has finished.
					 **/
					@Override
					protected void onPostExecute(Boolean result) {

						Log.d("Text",
								"MARKET ********onPostExecute*********** ");

						Log.d("Text", "Alex: Progress: Transfer completed");

						// AsyncTask does not call this after a cancel, so in that case the cancel
						// listener clears _downloadTask instead.
						_progressBarDialog.dismiss();

						_downloadTask = null;
					}
				};

				_downloadTask.execute(apkFileTransferData);
			}

		} catch (Exception ex) {

			ex.printStackTrace();

			Log.d("Text", "Alex: Exception: ApkInstallerActivity: onClick");
		}
	}

	/**
	 * This method will obtain the app name from the apk path.
	 * 
	 * @param pathToFileApk
	 * @return The app's name.
	 */
	protected String getAppName(String pathToFileApk) {

		String apkPath = pathToFileApk;
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		ApplicationInfo applicationInfo = info.applicationInfo;

		return (String) applicationInfo.loadLabel(pm);
	}

	/**
	 * This method will obtain the app package's name from the apk path.
	 * 
	 * @param pathToFileApk
	 * @return The app's package name.
	 */
	private String getApkPackageName(String pathToFileApk) {

		String apkPath = pathToFileApk;

		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);

		return info.packageName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled. A cancelled capture or pick does nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case CAMERA_PIC_REQUEST:

				// The camera returns only a small bitmap in the "data" extra. It is brought to the
				// avatar dimensions before it is uploaded.
				Bitmap photo = data != null && data.getExtras() != null
						? (Bitmap) data.getExtras().get("data") : null;

				if (photo != null) {

					Bitmap targetBitmap = Bitmap
							.createScaledBitmap(
									photo,
									(int) getResources()
											.getDimension(
													R.dimen.kid_avatar_complete_reg_image_width),
									(int) getResources()
											.getDimension(
													R.dimen.kid_avatar_complete_reg_image_height),
									false);

					photo = BitmapUtils.scaleBitmapToFit(photo, targetBitmap);

					saveKidImageAnduploadToServer(photo, _kidId);
				}

				break;

			case SELECT_PICTURE:
				if (data != null) {

					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// The gallery result is a content URI. The DATA column gives the file path
					// that BitmapUtils decodes at avatar size.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;

					try {
						cursor.moveToFirst();

						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						final String filePath = cursor.getString(columnIndex);
						// The cursor is closed as soon as the path is read. The finally block
						// closes it only if an exception came first.
						cursor.close();

						Bitmap yourSelectedImage = BitmapUtils
								.getBitmapFromPath(
										filePath,
										(int) getResources()
												.getDimension(
														R.dimen.kid_avatar_complete_reg_image_width),
										(int) getResources()
												.getDimension(
														R.dimen.kid_avatar_complete_reg_image_height));

						Bitmap targetBitmap = Bitmap
								.createScaledBitmap(
										yourSelectedImage,
										(int) getResources()
												.getDimension(
														R.dimen.kid_avatar_complete_reg_image_width),
										(int) getResources()
												.getDimension(
														R.dimen.kid_avatar_complete_reg_image_height),
										false);
						Bitmap cropedBitmap = BitmapUtils.scaleBitmapToFit(
								yourSelectedImage, targetBitmap);

						saveKidImageAnduploadToServer(cropedBitmap, _kidId);

					} catch (Exception e) {

						Log.e("Text", "Failed to load picked image", e);
					} finally {

						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}

				break;
			}
		}
	}

	/**
	 * This method save the retrieved kid's image (from camera or gallery) to
	 * the FS and then upoad it to the server
	 * 
	 * @param kidImage
	 * @param kidID
	 */
	protected void saveKidImageAnduploadToServer(final Bitmap kidImage,
			final String kidID) {

		if (kidImage != null) {

			FlurryAgent.logEvent("Change Avatar", true);

			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					BitmapUtils.uploadBitmapToServer(kidImage,
							kidID);
					BitmapUtils
							.saveToFS(kidImage, "avatar", kidID, getApplicationContext());
					
					//Refresh avatar image in website
					final String avatarImageUrl = _dataRepository.getKid(kidID, _dataRepository.getParent().getUserID()).getAvatar();
					
					// WebView calls must run on the UI thread, so the script call is posted to
					// _handler instead of being made from doInBackground.
					_handler.post(new Runnable() {

						@Override
						public void run() {

							_parentalControlWebView.loadUrl("javascript:refreshAvatar(\"" + avatarImageUrl + "\")");
						}
					});
					
					FlurryAgent.endTimedEvent("Change Avatar");
					
					return null;
				}
			};

			// From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets this
			// upload run alongside other tasks, such as the download poller.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				
				asyncTask.execute();
				
			} else {
				
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * This method will return the built in camera app's package name.
	 * 
	 * @return
	 */
	private String getBuiltInCameraAppPackageName() {

		String cameraPackageName = null;

		final PackageManager packageManager = this.getPackageManager();
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (list != null && list.size() > 0) {

			cameraPackageName = list.get(0).activityInfo.packageName;
		}

		return cameraPackageName;
	}

	/**
	 * Clears the application's finish flag, opens the desktop activity and finishes this one, so
	 * Back from the desktop does not return here.
	 */
	private void goBackToDorlebex() {

		((DorlebexApplication) this.getApplication())
				.setFinishThisActivity(false);

		// Run the desktop activity.
		Intent intent = new Intent(ParentalControlActivity.this,
				DesktopActivity.class);
		startActivity(intent);
		finish();
	}

}
