/*
 * Lets a user create an account from an email and a password, then logs in with the same
 * credentials and hands over to CreateKidActivity. Text watchers show or hide an OK icon for each
 * field, and startRegistration reads those icons as the validity state instead of checking the
 * text again. Registration runs in one AsyncTask whose onPostExecute starts a second one for
 * login. _onRegisterButtonClicked blocks further submissions until a failure dialog closes, back
 * cancels, or onResume resets it. A Flurry timed event named Create Account starts in onResume and
 * ends in onStop, unless the header action button has already ended it.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.Registration;
import com.dorlebex.logic.login.Login;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;
import com.dorlebex.util.DeviceManager;
import com.dorlebex.util.FlurryService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RegistrationActivity extends BaseActivity {
	private static final String TAG = RegistrationActivity.class.getName();
	public static final int REGISTRATION_ACTIVITY = 0;
	public static final String REFERRAL_FOR_FLURRY = "ANDROID_MARKET";
	/**
	 * Formats the package version code for createAccount; for example, versionCode 12 gives
	 * "ANDROID_12".
	 */
	public static final String APPLICATION_DATA_STRING_FORMAT = "ANDROID_%s";

	/**
	 * Acts as the submission guard: it is set when a registration task is launched and cleared on
	 * each failure path, on back during progress, and in onResume.
	 */
	private boolean _onRegisterButtonClicked;
	private TextView _registrationSignIn;
	private EditText _registrationEmailEditText;
	private EditText _registrationPasswordEditText;
	private EditText _registrationNameEditText;

	private ImageView _nameOKImageView;
	private ImageView _emailOKImageView;
	private ImageView _passwordOKImageView;

	/**
	 * Holds the registration task, or the login task once it has been started from it, so back
	 * during progress cancels whichever is running.
	 */
	private AsyncTask<Void, Void, Void> _registerKidAsyncTask;
	/**
	 * Taken from the starting intent; when present, it becomes the Source parameter of the Create
	 * Account event.
	 */
	private String _callingActivityName = null;
	/**
	 * Holds the display language name from the intent, which doInBackground translates; after a
	 * successful login it is replaced by the parent's language from the login.
	 */
	private String _selectedLanguage;
	
	public RegistrationActivity() {
		_onRegisterButtonClicked = false; // prevent double click
	}
	
	/**
	 * Becomes false once the header action button has ended the Create Account event, so onStop
	 * does not end it a second time; onResume sets it back to true.
	 */
	private boolean _isCanSendFlurryEvent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A fresh bundle, not savedInstanceState, is passed to super.onCreate; on landscape
		// screens it carries only the full_screen_no_title flag.
		Bundle startBundle = new Bundle();

		// Normal-size screens are locked to portrait, and every other size class gets landscape.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			startBundle.putBoolean("full_screen_no_title", true);
		}

		super.onCreate(startBundle);
		DorlebexApplication.global().getTracker().trackEvent("create_account_view");
		setContent(R.layout.registration_layout);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			_callingActivityName = extras.getString("calling_activity");
			_selectedLanguage = extras.getString("selected_language");
		}
		
		DorlebexHeaderView headerView = (DorlebexHeaderView)findViewById(R.id.registration_header_view);
		headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {

			@Override
			public void onIconClick() {
			}

			@Override
			public void onActionButtonClick() {
				// Ends the timed event and clears _isCanSendFlurryEvent before stopping
				// FlurryService and broadcasting finishactivity.
				FlurryAgent.endTimedEvent("Create Account");
				_isCanSendFlurryEvent = false;
				Intent flurryServiceIntent = new Intent(RegistrationActivity.this, FlurryService.class);
    			RegistrationActivity.this.stopService(flurryServiceIntent);
				finishBackgroundActivities();
			}
			
		});

		_registrationNameEditText = (EditText) findViewById(R.id.registration_name_edit_text);
		// The name field and its icon are hidden and startRegistration never reads them, so
		// account creation needs only the email and the password.
		_registrationNameEditText.setVisibility(View.GONE);
		_registrationNameEditText.addTextChangedListener(checkAtLeastOneNameCharacter);
		
		_registrationEmailEditText = (EditText) findViewById(R.id.registration_email_edit_text);
		_registrationEmailEditText.addTextChangedListener(checkValidEmail);

		_registrationPasswordEditText = (EditText) findViewById(R.id.registration_password_edit_text);
		_registrationPasswordEditText.addTextChangedListener(checkAtLeastOnePasswordCharacter);
		_registrationPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action on the password field submits just like the register button.
				startRegistration();
				
				return false;
			}
		});

		_nameOKImageView = (ImageView) findViewById(R.id.registration_name_button);
		_nameOKImageView.setVisibility(View.GONE);
		
		_emailOKImageView = (ImageView) findViewById(R.id.registration_email_button);
		_passwordOKImageView = (ImageView) findViewById(R.id.registration_password_button);

		_registrationSignIn = (TextView) findViewById(R.id.registration_sign_up_for_dorlebex_text_view);
		_registrationSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//sign in
				Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		View registerButton = findViewById(R.id.registration_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRegistration();
			}
		});
		
		String deviceFirstEmail = DeviceManager.getDeviceFirstEmailAccounts(this);
		if (deviceFirstEmail != null){
			_registrationEmailEditText.setText(deviceFirstEmail);
			// setText has already run checkValidEmail, and the icon is then forced visible, so
			// startRegistration accepts the prefilled device email whatever the pattern check
			// decided.
			_emailOKImageView.setVisibility(View.VISIBLE);
		}
	}

	protected void startRegistration() {
		// Without a connection, only the error dialog appears; the fields and the guard stay as
		// they are.
		if(!isInternetConnection()) {
			showErrorNotificationDialog(new IOnExitButtonClickListener() {

				@Override
				public void onClick() {
					dismissErrorNotificationDialog();
				}

			});
		} else {
			// Leading and trailing spaces are removed from both values before they are sent.
			final String email = _registrationEmailEditText.getText().toString().trim();
			final String password = _registrationPasswordEditText.getText().toString().trim();
			
			DorlebexApplication.getIsGuestMode();

			// Validity comes from isShown, which is also false when the icon's window or a parent
			// view is not visible. Email is checked before password, so each attempt shows at most
			// one toast.
			if(!_emailOKImageView.isShown()) {
				Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
				_emailOKImageView.setVisibility(View.GONE);
			} else if(!_passwordOKImageView.isShown()) {
				Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
				_passwordOKImageView.setVisibility(View.GONE);
			} else {
				_passwordOKImageView.setVisibility(View.VISIBLE);
				_emailOKImageView.setVisibility(View.VISIBLE);
				// A second tap while a task is running is ignored here, with no feedback.
				if(!_onRegisterButtonClicked) {
					_onRegisterButtonClicked = true; //prevent double click
					_registerKidAsyncTask = new AsyncTask<Void, Void, Void>() {
						com.dorlebex.logic.Result regResult = null;

						@Override
						protected void onPreExecute() {
							// onPreExecute runs on the UI thread before doInBackground, so the
							// progress bar appears and the fields lock before the request starts.
							showProgressBar(getString(R.string.connecting), getString(R.string.app_name));
							enableInputs(false);
						}

						@Override
						protected Void doInBackground(Void... params) {
							Registration registration = new Registration();
							String versionCode = null, applicationData = null;
							try {
								// If the package cannot be found, applicationData stays null and
								// is sent as null.
								versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
								applicationData = String.format(APPLICATION_DATA_STRING_FORMAT, versionCode);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// Maps the display name to a code through two parallel string arrays:
							// a name at index 2 of language_index_array sends the entry at index 2
							// of kidox_language_index_array. A name not in the list is sent
							// unchanged, and null stays null.
							String languageFormat = _selectedLanguage;
							if(_selectedLanguage != null){
								String[] languagesNameArray = getResources().getStringArray(R.array.language_index_array);
								String[] languagesFormatArray = getResources().getStringArray(R.array.kidox_language_index_array);
								List<String> mylist = Arrays.asList(languagesNameArray);
								if (mylist.contains(_selectedLanguage)){
									languageFormat = languagesFormatArray[mylist.indexOf(_selectedLanguage)];
								}
							}
							
							// Runs on the background thread; regResult is read only in
							// onPostExecute, after doInBackground has returned.
							regResult = registration.createAccount(email, "", password, languageFormat, applicationData);
							
							if(isCancelled()) {
								
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// A null result hides the progress bar and clears the guard, without
							// showing any message.
							if(regResult != null) {
								if(regResult.isSuccess()) {
									// The progress bar stays up during the login request; the
									// second task hides it in its own onPostExecute.
									_registerKidAsyncTask = new AsyncTask<Void, Void, Void>() {
										
										LoginResponse.Parent parent;
										com.dorlebex.logic.Result loginResult = null;
										
										@Override
										protected Void doInBackground(Void... params) {
											Login login = new Login(getApplicationContext());
											// Logs in with the same trimmed credentials; getParent
											// is read only after doLogin returns.
											loginResult = login.doLogin(email, password);
											parent = login.getParent();
											
											return null;
										}
										
										@SuppressWarnings("unused")
										@Override
										protected void onPostExecute(Void result) {
											hideProgressBar();
											if(loginResult != null) {
												if(loginResult.isSuccess()) {
													if(parent != null) {
														// Any stored parent is removed before the new one is
														// saved, with the guest flag taken from
														// DorlebexApplication at that moment.
														_dataRepository.removeParentInfo();
														_selectedLanguage = parent.getLanguage();
														_dataRepository.saveParentData(parent.getUserID(), email, password, _selectedLanguage, parent.getIsQuitWithPassword(),
																parent.getIsLanuchOnStartup(), DorlebexApplication.getIsGuestMode());
														// The user id and credentials go to
														// CreateKidActivity as extras, and this screen
														// finishes.
														Intent intent = new Intent(RegistrationActivity.this, CreateKidActivity.class);
														intent.putExtra("user_id_extra", parent.getUserID());
														intent.putExtra("user_email_extra", email);
														intent.putExtra("user_password_extra", password);
														startActivity(intent);
														finish();
														_onRegisterButtonClicked = false;
													}
												} else {
													// A login failure shows the returned message; the
													// guard is cleared only when the dialog's exit
													// button is pressed.
													final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(
															RegistrationActivity.this, "", loginResult.getErrorMessage(), getString(R.string.dialog_contact));
													errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

														@Override
														public void onClick() {
															_onRegisterButtonClicked = false;
															errorNotificationDialog.exit();
														}
													});
													errorNotificationDialog.show();
												}
											} else {
												// A null login result shows the generic error
												// dialog, and closing it clears the guard.
												showErrorNotificationDialog(new IOnExitButtonClickListener() {

													@Override
													public void onClick() {
														dismissErrorNotificationDialog();
														_onRegisterButtonClicked = false;
													}
												});
											}
										}
									}.execute();
								} else {
									hideProgressBar();
									// A registration failure shows the message from createAccount;
									// the guard stays set until this dialog is closed.
									final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(RegistrationActivity.this, "",
											regResult.getErrorMessage(), getString(R.string.dialog_contact));
									errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

										@Override
										public void onClick() {
											_onRegisterButtonClicked = false;
											errorNotificationDialog.exit();
										}
									});
									errorNotificationDialog.show();
								}
							} else {
								hideProgressBar();
								_onRegisterButtonClicked = false;
							}
							// Runs on every path, including right after the login task is
							// launched, so the fields can be edited again while login is still
							// running.
							enableInputs(true);
						}
					}.execute();
				}
			}
		}
	}

	/**
	 * The hidden name field is toggled as well, which has no visible effect.
	 */
	private void enableInputs(boolean isEnable) {
		_registrationNameEditText.setEnabled(isEnable);
		_registrationEmailEditText.setEnabled(isEnable);
		_registrationPasswordEditText.setEnabled(isEnable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// While the progress bar shows, back cancels the registration task, unlocks the form
			// and is consumed; after cancel(true), AsyncTask calls onCancelled instead of
			// onPostExecute.
			if(progressBarIsShowing()) {
				_registerKidAsyncTask.cancel(true);
				_onRegisterButtonClicked = false;
				enableInputs(true);
				hideProgressBar();
				return true;
			} else {
				// Otherwise, FirstTimeActivity starts as the root of a new, cleared task before
				// this screen finishes.
				Intent intent = new Intent(this, FirstTimeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * check the Email is valid
	 * 
	 * @param str
	 * @return boolean value
	 */

	protected boolean mailIsValid(String str) {
		// Pattern.matcher throws on null input, and the catch turns that into false; a match must
		// cover the whole string.
		boolean valid = false;
		try {
			valid = Patterns.EMAIL_ADDRESS.matcher(str).matches();
		} catch (NullPointerException e) {

		}
		return valid;
	}
	
	TextWatcher checkAtLeastOneNameCharacter = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any single character, including a space, makes the name count as filled.
			if (editable != null && editable.length() > 0) {
				_nameOKImageView.setVisibility(View.VISIBLE);
			} else {
				_nameOKImageView.setVisibility(View.GONE);
			}
		}
	};

	TextWatcher checkAtLeastOnePasswordCharacter = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any non-empty text counts as a password; no length or character rule is applied.
			if (editable != null && editable.length() > 0) {
				_passwordOKImageView.setVisibility(View.VISIBLE);
			} else {
				_passwordOKImageView.setVisibility(View.GONE);
			}
		}
	};
	
	TextWatcher checkValidEmail = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// check the email is valid
			if (mailIsValid(editable.toString())) {
				_emailOKImageView.setVisibility(View.VISIBLE);
			} else {
				_emailOKImageView.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing hides the progress bar and unlocks the fields but leaves a running task going;
		// its onPostExecute still updates this screen later.
		hideProgressBar();
		enableInputs(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When a screen started from here returns RESULT_OK with close_application set to true,
		// this screen also reports RESULT_OK and finishes.
		if(resultCode == RESULT_OK) {
			if(data != null) {
				if(data.getBooleanExtra("close_application", false)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					intent.putExtra("close_application", true);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isCanSendFlurryEvent = true;
		// Passing true starts a timed event that onStop ends; the Source parameter is added only
		// when the caller was named.
		if(_callingActivityName != null){
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			eventArgsHashMap.put("Source", _callingActivityName);
			eventArgsHashMap.put("Referral", REFERRAL_FOR_FLURRY);
			FlurryAgent.logEvent("Create Account", eventArgsHashMap, true);
		}
		else{
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			eventArgsHashMap.put("Referral", REFERRAL_FOR_FLURRY);
			FlurryAgent.logEvent("Create Account", eventArgsHashMap, true);
		}
		
		DorlebexApplication dorlebexApp = (DorlebexApplication)getApplication();
		// The application object can make this screen close as soon as it resumes.
		if(dorlebexApp.finishThisActivity()){
			finish();
		}
		
		// The guard is cleared on every resume, including after coming back from another screen.
		_onRegisterButtonClicked = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped when the header action has already ended the event.
		if(_isCanSendFlurryEvent) {
			FlurryAgent.endTimedEvent("Create Account");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void finishBackgroundActivities() {
		// Sent with the action finishactivity and the MIME type text/plain, so it reaches only
		// receivers whose filter matches both.
		Intent intent = new Intent("finishactivity");
        intent.setType("text/plain");
        sendBroadcast(intent);
	}
}
