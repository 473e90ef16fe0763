/*
 * Runs the sign-in screen. It reads the email and password fields and runs the login call in a
 * background task. On success it stores the parent and kids in the data repository and opens the
 * welcome screen. The _onLoginButtonClicked flag keeps a second login from starting while one is
 * running; it is cleared on each completion path, when the error dialog is closed, or when back
 * cancels the task. The email watcher shows the forgot-password link only while the text matches
 * an email pattern, and a timed "Sign In" Flurry event runs from onResume to onStop unless the
 * header action ends it first.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.Login;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;
import com.dorlebex.util.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity
{

	/**
	 * Set before a login task is created and cleared when that task ends or is cancelled; while it
	 * is true startLogin does nothing, so repeated clicks or editor actions start only one
	 * request.
	 */
	private boolean _onLoginButtonClicked = false;

	private static final int LOGIN_ACTIVITY = 0;

	private static final String TAG = LoginActivity.class.getName();

	private TextView _forgotPasswordTextView;

	private EditText _loginEmailEditText;

	private EditText _loginPasswordEditText;

	/**
	 * Taken from the "desktop_activity_extra" intent extra; decides whether the header action
	 * closes only this screen or broadcasts for the background activities to close.
	 */
	private boolean _finishOnExit = false;

	private AsyncTask<Void, Void, Void> _loginKidAsyncTask;

	private LoginResponse.Parent _parentInfo;

	/**
	 * Cleared when the header action ends the timed event itself, so onStop does not end it a
	 * second time; onResume sets it back to true.
	 */
	private boolean _isCanSendFlurryEvent = true;

	/**
	 * When the intent supplies it, this language replaces the one returned by the server when
	 * parent data is saved after login.
	 */
	private String _selectedLanguage = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		final Bundle titleBundle = new Bundle();

		// Normal-size screens are locked to portrait; every other size is landscape and also asks
		// the base class for a full-screen window without a title.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			titleBundle.putBoolean("full_screen_no_title", true);
		}

		// The title bundle is passed here instead of savedInstanceState so the full-screen flag
		// reaches the base class, which is why the flag is put first.
		super.onCreate(titleBundle);
		
		DorlebexApplication.global().getTracker().trackEvent("sign_in_view");
		Logger.d("devuser", "GOOGLE " +"   ***LOGIN - CODE_SIGN_IN_VIEW" + " **");
		

		this.setContent(R.layout.login_layout);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get intent extras

		final Bundle bundle = this.getIntent().getExtras();

		if (bundle != null)
		{
			this._finishOnExit = bundle.getBoolean("desktop_activity_extra");
			this._selectedLanguage = bundle.getString("selected_language");
		}

		// views embedded in children layouts
		this._forgotPasswordTextView = (TextView) this.findViewById(R.id.login_forgot_password_text_view);
		this._loginEmailEditText = (EditText) this.findViewById(R.id.login_email_edit_text);
		this._loginEmailEditText.addTextChangedListener(this.checkValidEmail);

		this._loginPasswordEditText = (EditText) this.findViewById(R.id.login_password_edit_text);

		this._loginPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event)
			{
				// Any editor action on the password field, such as the done key, starts login;
				// returning false leaves the default handling of that action in place.
				LoginActivity.this.startLogin();

				return false;
			}
		});
		// The stored email, password and language are kept on the base activity; the stored
		// language later selects the language for the forgot-password request.
		this._parentInfo = this._dataRepository.getParent();

		if (this._parentInfo != null)
		{
			this._parentEmail = this._parentInfo.getEmail();
			this._parentPassword = this._parentInfo.getPassword();
			this._parentLanguage = this._parentInfo.getLanguage();
		}
		((DorlebexHeaderView) this.findViewById(R.id.login_header_view)).setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener()
		{

			@Override
			public void onIconClick()
			{

			}

			@Override
			public void onActionButtonClick()
			{
				// No Timed Event sending flurry
				FlurryAgent.endTimedEvent("Sign In");
				LoginActivity.this._isCanSendFlurryEvent = false;
				if (LoginActivity.this._finishOnExit)
				{
					LoginActivity.this.finish();
				}
				else
				{
					LoginActivity.this.finishBackgroundActivities();
				}
			}
		});

		this._forgotPasswordTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				final ErrorNotificationDialog errorDialog = new ErrorNotificationDialog(LoginActivity.this, "", LoginActivity.this
						.getString(R.string.password_was_sent), LoginActivity.this.getString(R.string.dialog_contact));
				errorDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
				{

					@Override
					public void onClick()
					{

						errorDialog.exit();
					}
				});
				errorDialog.show();
				// The dialog is shown before the request is sent, and the language falls back to
				// "en" when no parent language is stored.
				LoginActivity.this.sendPasswordToUser(LoginActivity.this._loginEmailEditText.getText().toString(),
						LoginActivity.this._parentLanguage != null ? LoginActivity.this._parentLanguage : "en");
			}
		});

		this.findViewById(R.id.login_sign_up_for_dorlebex_text_view).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		this.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				LoginActivity.this.startLogin();
			}
		});

		// Setting this text fires checkValidEmail, so the forgot-password link appears at once
		// when the device email is valid.
		final String emailFromDevice = DeviceManager.getDeviceFirstEmailAccounts(this);

		if (emailFromDevice != null)
		{
			this._loginEmailEditText.setText(emailFromDevice);
		}
	}

	/**
	 * Shows an error dialog when there is no connection; otherwise starts one background login
	 * whose result decides between saving and navigating or showing the server's error message.
	 */
	protected void startLogin()
	{

		if (!this.isInternetConnection())
		{
			this.showErrorNotificationDialog(new IOnExitButtonClickListener()
			{

				@Override
				public void onClick()
				{
					LoginActivity.this.dismissErrorNotificationDialog();
				}
			});
		}
		else
		{
			if (!this._onLoginButtonClicked)
			{
				// Trimmed values are captured in final locals, so the background call and the
				// later save use the same email and password even if the fields change meanwhile.
				final String email = this._loginEmailEditText.getText().toString().trim();
				final String password = this._loginPasswordEditText.getText().toString().trim();
				this._onLoginButtonClicked = true;
				this._loginKidAsyncTask = new AsyncTask<Void, Void, Void>()
				{
					Result loginResult = null;

					LoginResponse.Parent parent;

					ArrayList<Kid> kids;

					@Override
					protected void onPreExecute()
					{

						LoginActivity.this.showProgressBar(LoginActivity.this.getString(R.string.loading), LoginActivity.this
								.getString(R.string.app_name));
						LoginActivity.this.enableInputs(false);
					}

					@Override
					protected Void doInBackground(final Void... params)
					{

						// doLogin runs off the main thread; parent and kids are then read from the
						// same Login object, so they belong to this login attempt.
						final Login login = new Login(LoginActivity.this.getApplicationContext());

						this.loginResult = login.doLogin(email, password);

						this.parent = login.getParent();

						this.kids = login.getKids();

						if (this.isCancelled())
						{
						}
						return null;
					}

					@Override
					protected void onPostExecute(final Void result)
					{

						// A null result gets the generic error dialog, and the flag is cleared
						// only when that dialog is dismissed.
						if (this.loginResult != null)
						{
							if (this.loginResult.isSuccess())
							{
								// On success with no parent, nothing is saved and no screen opens;
								// the flag is still cleared below so the user can try again.
								if (this.parent != null)
								{
									if (LoginActivity.this._selectedLanguage != null)
									{
										LoginActivity.this._dataRepository.saveParentData(this.parent.getUserID(), email, password,
												LoginActivity.this._selectedLanguage, this.parent.getIsQuitWithPassword(), this.parent.getIsLanuchOnStartup(),
												DorlebexApplication.getIsGuestMode());
									}
									else
									{
										LoginActivity.this._dataRepository.saveParentData(this.parent.getUserID(), email, password,
												this.parent.getLanguage(), this.parent.getIsQuitWithPassword(), this.parent.getIsLanuchOnStartup(), DorlebexApplication
														.getIsGuestMode());
									}

									LoginActivity.this._parentPassword = password;
									LoginActivity.this._parentEmail = email;

									// Kids are saved only when the list came back; the active kid
									// is then read back from the repository for the same user id.
									if (this.kids != null)
									{
										LoginActivity.this._dataRepository.saveKids(this.kids, this.parent.getUserID());
										LoginActivity.this._activeKid = LoginActivity.this._dataRepository.getActiveKid(this.parent
												.getUserID());
									}
									final Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
									LoginActivity.this.startActivity(intent);
									// Finishing here removes the login screen, so back from the
									// welcome screen does not return to it.
									LoginActivity.this.finish();
								}

								LoginActivity.this._onLoginButtonClicked = false;
							}
							else
							{
								final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(LoginActivity.this, "",
										this.loginResult.getErrorMessage(), LoginActivity.this.getString(R.string.dialog_contact));
								errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
								{

									@Override
									public void onClick()
									{

										// Clearing the flag only on dismissal keeps a new login
										// from starting while the error is shown.
										LoginActivity.this._onLoginButtonClicked = false;
										errorNotificationDialog.exit();
									}
								});
								errorNotificationDialog.show();
							}
						}
						else
						{
							LoginActivity.this.showErrorNotificationDialog(new IOnExitButtonClickListener()
							{

								@Override
								public void onClick()
								{

									LoginActivity.this.dismissErrorNotificationDialog();
									LoginActivity.this._onLoginButtonClicked = false;
								}
							});
						}

						// Runs on every result path, including after the welcome screen has been
						// started.
						LoginActivity.this.hideProgressBar();
						LoginActivity.this.enableInputs(true);
					}
				}.execute();
			}
		}
	}

	// Disable edittext while performing request to server
	private void enableInputs(final boolean isEnable)
	{
		this._loginEmailEditText.setEnabled(isEnable);

		this._loginPasswordEditText.setEnabled(isEnable);
	}

	@Override
	/**
	 * Receive close signal from child activity and close Application
	 * */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The signal is passed on only when the child returned RESULT_OK with "close_application"
		// set to true; any other result leaves this screen open.
		if ((resultCode == RESULT_OK) && data != null && data.getBooleanExtra("close_application", false))
		{
			final Intent intent = new Intent();

			this.setResult(RESULT_OK, intent);

			// pass the close signal on to the calling activity
			intent.putExtra("close_application", true);

			this.finish();

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Re-enables the fields in case the screen is left while a login has them disabled.
		this.enableInputs(true);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back during a login cancels the task with interruption and restores the flag, fields
			// and progress bar; in every case back opens FirstTimeActivity and finishes this
			// screen.
			if (this.progressBarIsShowing())
			{
				this._loginKidAsyncTask.cancel(true);
				this._onLoginButtonClicked = false;
				this.enableInputs(true);
				this.hideProgressBar();
			}
			final Intent intent = new Intent(this, FirstTimeActivity.class);
			this.startActivity(intent);
			this.finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	protected boolean mailIsValid(final String email)
	{
		boolean isValid = false;
		try
		{
			isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		catch (final NullPointerException e)
		{

		}
		return isValid;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this._isCanSendFlurryEvent = true;
		// Send Flurry Activity open event (TODO need to figure out how to pass
		// referral )

		final HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
		// need to pass referral if possible
		eventArgsHashMap.put("Referral", "ANDROID_MARKET");
		// The third argument makes this a timed event, ended in onStop or by the header action.
		FlurryAgent.logEvent("Sign In", eventArgsHashMap, true);
		final DorlebexApplication dorlebexApplication = (DorlebexApplication) this.getApplication();
		// check if application called for finish
		if (dorlebexApplication.finishThisActivity())
		{
			// The application can ask this screen to close; it is checked on each resume.
			this.finish();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (this._isCanSendFlurryEvent)
		{
			FlurryAgent.endTimedEvent("Sign In");
		}
	}

	private void finishBackgroundActivities()
	{
		// Receivers get this broadcast only when their filter matches both the "finishactivity"
		// action and the "text/plain" type.
		final Intent intent = new Intent("finishactivity");
		intent.setType("text/plain");
		this.sendBroadcast(intent);
	}

	TextWatcher checkValidEmail = new TextWatcher()
	{

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
		{
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
		{
		}

		@Override
		public void afterTextChanged(final Editable s)
		{
			// show the forgot password link only for a valid email
			if (LoginActivity.this.mailIsValid(s.toString()))
			{
				LoginActivity.this._forgotPasswordTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE hides the link but keeps its space in the layout, so the views around
				// it do not shift while typing.
				LoginActivity.this._forgotPasswordTextView.setVisibility(View.INVISIBLE);
			}
		}
	};
}
