/*
 * Runs the login screen: an email field, a masked password field, a login button and a
 * forgot-password link, all reading and writing the RegistrationData held in the application's
 * first-time-flow data. Text watchers on both fields keep the email-valid and password-valid flags
 * current and enable the login button only when getIsRegistrationValid reports true. A login tap
 * waits 100 ms, then either starts LoginFragmentHelper.startLoginUser behind a loading dialog or
 * shakes the first invalid field. On success a local LOAD_FRAGMENT broadcast asks the host to show
 * the next fragment. The forgot-password link sends a recovery request, throttled by a timestamp
 * kept in shared preferences.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.animation_implementations.InputFieldClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.StringUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.custom_views.AsteriskPasswordTransformationMethod;
import com.dorlebex.ui.custom_views.CustomButton;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment
{
	//===========================================================
	// Constants
	//===========================================================

	public final static String TAG = LoginFragment.class.getSimpleName();
	
	//===========================================================
	// Fields
	//===========================================================
	
	private View mRootView;
	private EditText mEmailEditText;
	private TextView mForgotPasswordTextView;
	private EditText mPasswordEditText;
	private CustomButton mLoginButton;
	
	/**
	 * Used as top and bottom padding once layout finishes, so the content sits between the host's
	 * bars; both stay 0 unless the setters are called before that layout pass.
	 */
	private int mBottomBarHeight;
	private int mTopBarHeight;
	
	/**
	 * The same RegistrationData object that LoginFragmentHelper reads when it builds the login
	 * request, so what the watchers store here is what gets sent.
	 */
	private RegistrationData mRegistrationData;

	/**
	 * Created again each time the view is created; startLoginProcess checks isShowing on it so a
	 * second tap during a login does not start another request.
	 */
	private LoadingDialog mLoadingDialog;

	private RegistrationFlowFragment.RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated with no parent, so the container's layout params are not applied to the root;
		// every later findViewById call searches this root.
		mRootView = inflater.inflate(R.layout.login_fragment_layout, null, false);
		// Must run before the view is returned, because onViewCreated dereferences
		// mRegistrationData and mEmailEditText.
		initFragment();
		return mRootView;
	}

	//===========================================================
	// Public Methods
	//===========================================================

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(mEmailEditText);
	}


	//===========================================================
	// Getter & Setter
	//===========================================================
	
	public void setTopBarHeightValue(int topBarHeight)
	{
		mTopBarHeight = topBarHeight;
	}
	
	public void setBottomBarHeightValue(int bottomBarHeight)
	{
		mBottomBarHeight = bottomBarHeight;
	}
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	protected void initFragment()
	{
		// initVariables comes first because both text watchers dereference mRegistrationData; the
		// watchers also touch mLoginButton, which is only safe because no text changes before
		// initLoginButton has run.
		initVariables();
		initEmailEditText();
		initPasswordEditText();
		initLoginButton();
		initForgotPasswordButton();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
    {
		super.onViewCreated(view, savedInstanceState);
		// Padding is applied after the layout pass rather than here, so bar heights passed to the
		// setters before layout are still picked up.
		GeneralUtils.setOnGlobalLayoutFinishListener(view, new GeneralUtils.OnGlobalLayoutFinishedListener() {
			
			@Override
			public void onLayoutFinished()
			{
				mRootView.setPadding(0, mTopBarHeight, 0, mBottomBarHeight);
			}
		});
		
		// Writing the stored email into the field fires the email watcher, which recomputes the
		// email flag, the login button state and the forgot-password enable state.
		setEmailAddressIfAvailable();
		// The listener is optional and exists only if setRegistrationFlowFragmentListener was
		// called before this point.
		if (mRegistrationFlowFragmentListener !=null)
		{
			mRegistrationFlowFragmentListener.updateTopBarTitle();
		}
	 }

	//===========================================================
	// Private Methods
	//===========================================================
	
	private void initVariables()
	{
		mRegistrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
		// The language is reset to the default string resource each time the view is created, so a
		// login or recovery request carries that value unless something changes it later.
		mRegistrationData.setLanguage(getString(R.string.DEFAULT_LANGUAGE));

		mLoadingDialog = new LoadingDialog(getActivity());
	}

	private void initForgotPasswordButton()
	{
		mForgotPasswordTextView = (TextView) mRootView.findViewById(R.id.ForgotPasswordTextView);
		// The click listener sits on the container, not on the text view; the email watcher
		// enables or disables this same container.
		View forgotPasswordTextView = mRootView.findViewById(R.id.ForgotPasswordButtonContainer);

		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				// The click is handled 100 ms later, the same delay the login button uses.
				view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						RegistrationData registrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
				        if (mEmailEditText != null) {
							// The field's current text is copied into the shared registration data
							// so the recovery request uses what is on screen now.
							registrationData.setEmail(mEmailEditText.getText().toString());
							DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().setRegistrationData(mRegistrationData);
						}

						// Starts at 0, so with no stored time or an unparsable one the delta
						// equals the current epoch time and the throttle check passes.
						long lastRecoveredUserPasswordTimeInMiliseconds = 0;
						String lastRecoveredUserPasswordTimeString = SharedPreferencesUtils.loadSharedPreferencesData(getActivity(), "LAST_RECOVER_USER_PASSWORD_TIME");
						if (lastRecoveredUserPasswordTimeString!=null)
						{
							try
							{
								lastRecoveredUserPasswordTimeInMiliseconds = Long.parseLong(lastRecoveredUserPasswordTimeString);
							}
							catch (Exception e)
							{
								AppLogger.printErrorLog(TAG, "Error when trying to parse last recover user password time: " + e.getMessage());
							}
						}

						// Example: stored time 1,000,000 and now 2,000,000 gives a delta of
						// 1,000,000, which is not above 1,800,000, so the wait-not-over dialog is
						// shown and no request is sent.
						long deltaProcessTimeInMiliseconds = System.currentTimeMillis() - lastRecoveredUserPasswordTimeInMiliseconds;

						// A password recovery may be requested at most once every 30 minutes
						if (deltaProcessTimeInMiliseconds > 1800000L)
						{
						// A request is sent only for a valid email with a non-null language;
						// otherwise the invalid-parameters dialog is shown instead.
						if (registrationData != null && registrationData.getIsEmailValid() && registrationData.getLanguage()!=null)
						{
								ArrayList<String> recoverData = new ArrayList<String>();
								
								// The recovery payload holds only the email.
								recoverData.add(registrationData.getEmail());
								DorlebexApplication.getApplicationInstance().getDorlebexApiManager().recoverUserPassword(recoverData, new BaseAPIManager.WebServiceResultCallback<Boolean>() {
									@Override
									public void onResult(final WebServiceResult<?> result) {
										// The timestamp is saved only on a true result, so a
										// failed attempt does not start the 30-minute wait; a
										// false result goes to onError with the response's error
										// code.
										if ((Boolean) result.getData())
										{
											SharedPreferencesUtils.saveSharedPreferencesData(getActivity(), "LAST_RECOVER_USER_PASSWORD_TIME", String.valueOf(System.currentTimeMillis()));
											// The dialog text is chosen from the code passed as a
											// string, and the factory may return null, hence the
											// check before wiring the button.
											final BasicMessageWithButtonDialog dialog = BasicMessageWithButtonDialog.createBasicMessageWithButtonDialog(getActivity(), String.valueOf(ErrorCodesUtils.RECOVER_USER_PASSWORD_SUCCESS));
											if (dialog !=null)
											{
												dialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

													@Override
													public void onSecondActionButtonClick() {

													}

													@Override
													public void onActionButtonClick() {
														dialog.closeDialog();
													}
												});
												dialog.openDialog();
											}

										}
										else
										{
											onError(result.getResponseStatus().getErrorCode());
										}
									}

									@Override
									public void onError(String errorCode) {
										// Server and transport errors both end here and show the
										// dialog that matches the error code; its single button
										// just closes it.
										final BasicMessageWithButtonDialog dialog = BasicMessageWithButtonDialog.createBasicMessageWithButtonDialog(getActivity(), errorCode);
										if (dialog!=null)
										{
											dialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

												@Override
												public void onSecondActionButtonClick() {

												}

												@Override
												public void onActionButtonClick() {
													if (dialog !=null)
													{
														dialog.closeDialog();
													}
												}
											});
											dialog.openDialog();
										}
									}
								});
						}
						else
						{
							final BasicMessageWithButtonDialog dialog = BasicMessageWithButtonDialog.createBasicMessageWithButtonDialog(LoginFragment.this.getActivity(), String.valueOf(ErrorCodesUtils.USER_PASSWORD_RECOVERY_INVALID_PARAMETERS));
							if (dialog!=null)
							{
								dialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

												@Override
												public void onSecondActionButtonClick() {

												}

												@Override
												public void onActionButtonClick() {
													dialog.closeDialog();
												}
											});
								dialog.openDialog();
							}
						}
					}
					else
					{
							final BasicMessageWithButtonDialog dialog = BasicMessageWithButtonDialog.createBasicMessageWithButtonDialog(LoginFragment.this.getActivity(), String.valueOf(ErrorCodesUtils.USER_PASSWORD_RECOVERY_TIME_BETWEEN_RE_SEND_NOT_OVER));
							if (dialog!=null)
							{
								dialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

										@Override
										public void onSecondActionButtonClick() {

										}

										@Override
										public void onActionButtonClick() {
											dialog.closeDialog();
										}
									});
								dialog.openDialog();
							}
						}
					}
				}, 100);

			}
		});
	}

	private void initLoginButton()
	{
		mLoginButton = (CustomButton) mRootView.findViewById(R.id.LoginButton);
		// Starts disabled; only the text watchers turn it on once both fields pass their checks.
		mLoginButton.setIsEnabled(false);

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The click is logged at once, before the delayed handling below.
				LogEventHelperTypeClick.sendStartLogingButtonClickLog(LoginFragment.this.getActivity());
				hideKeyboard(mEmailEditText);

	            view.postDelayed(new Runnable() {

	                @Override
	                public void run() {

	                    // The email is read again when the delayed task runs rather than taken
	                    // from the watcher; the password was already stored by its own watcher.
	                    String emailAddress = mEmailEditText.getText().toString();
	                     mRegistrationData.setEmail(emailAddress);
	                     // On an invalid form the email is checked first, so when both fields are
	                     // invalid only the email field gets focus and the shake animation.
	                     if (mRegistrationData.getIsRegistrationValid())
	                     {
	                         startLoginProcess();
	                     }
	                     else if (!mRegistrationData.getIsEmailValid())
	                     {
	                         mEmailEditText.requestFocus();
	                         AnimationHelper.animateView(mEmailEditText, new InputFieldClickAnimation(), null);
	                     }
	                     else if (!mRegistrationData.getIsPasswordValid())
	                     {
	                         mPasswordEditText.requestFocus();
	                         AnimationHelper.animateView(mPasswordEditText, new InputFieldClickAnimation(), null);
	                     }
	                 }
	            }, 100);
			}
		});
	}
	
	private void initEmailEditText()
	{
		mEmailEditText = (EditText) mRootView.findViewById(R.id.EmailEditText);
		TextWatcher emailTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable editable)
			{
				// After every edit the email flag is recomputed with
				// StringUtils.getIsEmaiAddresslValid and the login button state follows it
				// together with the password flag.
				mRegistrationData.setIsEmailValid(StringUtils.getIsEmaiAddresslValid(editable.toString()));
				mLoginButton.setIsEnabled(mRegistrationData.getIsRegistrationValid());
				   // The forgot-password container is enabled only while the email passes the
				   // check, which keeps recovery requests for malformed addresses from starting.
				   if (mRegistrationData.getIsEmailValid()) {
	                   mRootView.findViewById(R.id.ForgotPasswordButtonContainer).setEnabled(true);
				   } else {
		                mRootView.findViewById(R.id.ForgotPasswordButtonContainer).setEnabled(false);
				   }
			}
		};
		mEmailEditText.addTextChangedListener(emailTextWatcher);
	}
	
	private void initPasswordEditText()
	{
		mPasswordEditText = (EditText) mRootView.findViewById(R.id.PasswordEditText);
		mPasswordEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());

	    TextWatcher passwordTextWatcher = new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}

	        @Override
	        public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}

	        @Override
	        public void afterTextChanged(Editable editable) {
	            // The raw password is stored on every edit; any non-empty text counts as valid,
	            // with no length or content rule.
	            mRegistrationData.setPassword(editable.toString());
	            if (editable != null && editable.length() > 0) {
	                mRegistrationData.setIsPasswordValid(true);
	            } else {
	                mRegistrationData.setIsPasswordValid(false);
	            }

	            mLoginButton.setIsEnabled(mRegistrationData.getIsRegistrationValid());
	        }
	    };
	    mPasswordEditText.addTextChangedListener(passwordTextWatcher);
	    mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
	            // 6 is the keyboard "done" action
	            if (actionId == EditorInfo.IME_ACTION_DONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	            {
	                // Done triggers the same click path as a tap, including the click log and the
	                // 100 ms delay; the API-level check is there because callOnClick only exists
	                // from API 15.
	                mLoginButton.callOnClick();
	            }
	            // Returns false so the event is not consumed and the keyboard's default handling
	            // of the action still runs.
	            return false;
	        }
	    });
	}

	
	private void setEmailAddressIfAvailable()
	{
		String emailAddress = mRegistrationData.getEmail();
		// This flag only reflects whether an email exists; the setText call below fires the email
		// watcher, which replaces it with the full address check.
		mRegistrationData.setIsEmailValid(emailAddress!=null);
		mRegistrationData.setEmail(emailAddress);
		mEmailEditText.setText(emailAddress);
	}

	private void startLoginProcess() 
	{
		// Skipped while the loading dialog is already up, which keeps one login request in flight
		// from this screen.
		if (!mLoadingDialog.isShowing()) 
		{
			int buttonLocationOnScreen[] = new int[2];
			mLoginButton.getLocationOnScreen(buttonLocationOnScreen);

			// Only the vertical coordinate of the button is passed, so the loading dialog lines up
			// with the button's row on screen.
			mLoadingDialog.setLocationOnScreen(buttonLocationOnScreen[1]);
			mLoadingDialog.openDialog();

			LoginFragmentHelper.startLoginUser(this.getActivity(), new LoginFragmentHelper.LoginHelperListener() {

				@Override
				public void onLoginSuccess() 
				{
					// Navigation waits for the dialog's dismiss callback so the next fragment
					// loads only after the loading dialog has closed.
					mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener() {

						@Override
						public void onDismiss() {
							DorlebexApplication.getApplicationInstance().stopSession();
							FragmentData fragmentData = new FragmentData();
							fragmentData.mFragmentType = FragmentsEngine.getNextFragmentType();
							fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
							// The action name and the extra key are both LOAD_FRAGMENT; the
							// payload asks for FragmentsEngine.getNextFragmentType with a
							// right-to-left entry.
							Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
							intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
					});

				}

				@Override
				public void onError(final String errorCode) {
					// The loading dialog closes with no listener, and the message dialog with the
					// error text opens right after.
					mLoadingDialog.closeDialog(null);
					final BasicMessageDialog basicMessageDialog = new BasicMessageDialog(LoginFragment.this.getActivity(), ErrorCodesUtils.convertErrorCodeToText(LoginFragment.this.getActivity(), errorCode));
					// Only the incorrect-details code gets a dismiss log with the dialog's display
					// time; other codes just show the message.
					if (errorCode != null && errorCode.equals(String.valueOf(ErrorCodesUtils.LOGIN_ERROR_INCORRECT_DETAILS)))
					{
						basicMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								LogEventHelperTypeDialog.sendLoginErrorLog(LoginFragment.this.getActivity(), "Login Screen View", basicMessageDialog.getTotalDisplayDuration(), ErrorCodesUtils.convertErrorCodeToText(LoginFragment.this.getActivity(), errorCode));
							}
						});
					}
					basicMessageDialog.openDialog();
				}
			},"Login Screen View");

		}
	}

	public void setRegistrationFlowFragmentListener(RegistrationFlowFragment.RegistrationFlowFragmentListener registrationFlowFragmentListener)
	{
		mRegistrationFlowFragmentListener= registrationFlowFragmentListener;
	}

}
