/*
 * Shows the first-run screen, where the user can register, sign in or continue as a guest, and can
 * switch the UI language without leaving the screen. onCreate inflates the layout and sets
 * orientation by screen size. It then attaches click handlers to the views and to the header and
 * optional footer. Their language handlers build a Locale, push it into the resources and call
 * reloadLayout to re-set every string. Guest entry goes through startLoginGuest, which logs in
 * over the network in an AsyncTask or, offline, falls back to a guest parent already stored in
 * _dataRepository. A Flurry timed event is opened in onResume and ended in onStop, unless an
 * explicit exit already ended it.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.login.Login;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.footers.FirstTimeScreenFooter;
import com.dorlebex.ui.infrastructure.footers.IOnFirstTimeFooterButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.FirstTimeHeaderView;
import com.dorlebex.ui.infrastructure.headers.IOnFirstTimeHeaderButtonsClickListener;
import com.dorlebex.util.FlurryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FirstTimeActivity extends BaseActivity
{
	/**
	 * Request code for the sign-in screen; onActivityResult does not compare it, so any OK result
	 * carrying the close flag ends this screen.
	 */
	public static final int FIRST_TIME_ACTIVITY = 0;
	/**
	 * Intent extra key under which _defaultLocale is handed to the registration and login screens.
	 */
	public static final String SELECTED_LANGUAGE = "selected_language";
	/**
	 * Name of the Flurry timed event logged in onResume and ended in onStop, on back or on the
	 * header action; also sent to registration as the calling_activity extra.
	 */
	private final String ACTIVITY_NAME = "Welcome";
	
	/**
	 * Kept as fields so reloadLayout can re-set their text after a language change; onCreate must
	 * bind them first.
	 */
	private TextView _welcomeToDorlebexTextView;
	private TextView _createAccountTextView;
	private TextView _itsFreeTextView;
	private TextView _createAccountDescriptionTextView;
	private TextView _alreadyHaveAccountTextView;
	private TextView _tryItFisrtTextView;
	private TextView _signInTextView;
	
	private FirstTimeHeaderView _firstTimeHeaderView;
	private FirstTimeScreenFooter _firstTimeScreenFooter;
	
	/**
	 * Cleared when an explicit exit has already ended the timed event, so onStop does not end it
	 * again; onResume sets it back to true.
	 */
	private boolean _isCanSendFlurryEvent = true;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DorlebexApplication.global().getTracker().trackEvent("welcome_view");
		
		setContent(R.layout.first_time_fixed_layout);

	    // Normal-size screens are locked to portrait; every other size class gets landscape.
	    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    
		_welcomeToDorlebexTextView = (TextView)findViewById(R.id.first_time_welcome_to_dorlebex_text_view);
		
		_createAccountTextView = (TextView)findViewById(R.id.first_time_create_account_text_view);
		
		_itsFreeTextView = (TextView)findViewById(R.id.first_time_its_free_text_view);
		
		_createAccountDescriptionTextView = (TextView)findViewById(R.id.first_time_create_account_description_text_view);
		
		_alreadyHaveAccountTextView = (TextView)findViewById(R.id.first_time_already_have_account_text_view);
		
		_signInTextView = (TextView)findViewById(R.id.textViewFirstTimeLogin);
		// OR-ing in the underline flag keeps the view's other paint flags; reloadLayout repeats
		// this after resetting the text.
		_signInTextView.setPaintFlags(_signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
		
		_tryItFisrtTextView = (TextView)findViewById(R.id.first_time_try_first_text_view);
		
		// Registration turns guest mode off, forwards the chosen language and finishes this
		// screen, so backing out of registration does not return here.
		findViewById(R.id.first_time_create_account_image_view).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				DorlebexApplication.setIsGuestMode(false);
				Intent intent = new Intent(FirstTimeActivity.this, RegistrationActivity.class);
				intent.putExtra(SELECTED_LANGUAGE, _defaultLocale);
				intent.putExtra("calling_activity", ACTIVITY_NAME);
				startActivity(intent);
				
				finish();
			}
		});
		
		// Sign-in is started for a result and this screen stays on the stack, so the login screen
		// can ask it to close through onActivityResult.
		_signInTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				DorlebexApplication.setIsGuestMode(false);
				Intent intent = new Intent(FirstTimeActivity.this, LoginActivity.class);
				intent.putExtra(SELECTED_LANGUAGE, _defaultLocale);
				startActivityForResult(intent, FIRST_TIME_ACTIVITY);
			}
		});
		
		findViewById(R.id.first_time_try_first_image_view).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				startLoginGuest();
			}
		});

		_firstTimeHeaderView = (FirstTimeHeaderView)findViewById(R.id.first_time_header_view);
		_firstTimeHeaderView.setOnFirstTimeHeaderButtonsClickListener(new IOnFirstTimeHeaderButtonsClickListener()
		{
			public void onLogoButtonClick()
			{
				//only first time, logo click doesn't do anything
			}
			
			// Acts only on a non-null string that differs from _defaultLocale. Splitting on
			// underscore gives the locale: "en_US" yields language "en" and country "US", while
			// "fr" yields a language-only locale.
			public void onLanguageChange(String localeString)
			{
				if(localeString != null && !localeString.equals(_defaultLocale))
				{
					String[] selectedLocale = localeString.split("_");
					Locale locale;
					if(selectedLocale != null && selectedLocale.length > 1)
					{
						locale = new Locale(selectedLocale[0], selectedLocale[1]);
					}
					else if(selectedLocale != null && selectedLocale.length > 0)
					{
						locale = new Locale(selectedLocale[0]);
					}
					else
					{
						return;
					}
			        
		    		// The JVM default and the resources configuration are both updated before
		    		// reloadLayout, because setText with a resource id resolves through the
		    		// resources' current locale; _defaultLocale is recorded only after the views
		    		// are refreshed.
		    		Locale.setDefault(locale);
		    		Configuration config = new Configuration();
		    		config.locale = locale;
		    		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		    		
		    		// Doing reload layout, will update all the view with the selected language 
					reloadLayout();
					
					_defaultLocale = localeString;
				}
			}
			
			// The header action runs the same exit sequence as the back key: end the timed event,
			// mark it ended for onStop, stop FlurryService, finish.
			public void onActionButtonClick()
			{
				FlurryAgent.endTimedEvent(ACTIVITY_NAME);
				_isCanSendFlurryEvent = false;

				Intent flurryService = new Intent(FirstTimeActivity.this,FlurryService.class);
				stopService(flurryService);

				// close the entire application
				FirstTimeActivity.this.finish();
			}
		});
		
		// The footer may be absent from the inflated layout, hence the null check; its language
		// handler applies the same parsing and update steps as the header's.
		_firstTimeScreenFooter = (FirstTimeScreenFooter)findViewById(R.id.first_time_footer_view);
		if(_firstTimeScreenFooter != null)
		{
			_firstTimeScreenFooter.setOnFirstTimeFooterButtonsClickListener(new IOnFirstTimeFooterButtonsClickListener()
			{
				public void onLanguageChange(String localeString)
				{
					if(localeString != null && !localeString.equals(_defaultLocale))
					{
						String[] selectedLocale = localeString.split("_");
						Locale locale;
						if(selectedLocale != null && selectedLocale.length > 1)
						{
							locale = new Locale(selectedLocale[0], selectedLocale[1]);
						}
						else if(selectedLocale != null && selectedLocale.length > 0)
						{
							locale = new Locale(selectedLocale[0]);
						}
						else
						{
							return;
						}
				        
			    		Locale.setDefault(locale);
			    		Configuration config = new Configuration();
			    		config.locale = locale;
			    		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			    		
			    		// Doing reload layout, will update all the view with the selected language 
						reloadLayout();
						
						_defaultLocale = localeString;
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Re-applies every string resource to the header, the footer and the bound text views so they
	 * pick up a newly set locale; only the header and footer are null-checked.
	 */
	protected void reloadLayout()
	{
		if(_firstTimeHeaderView != null)
		{
			_firstTimeHeaderView.reloadLayout();
		}
		
		if(_firstTimeScreenFooter != null)
		{
			_firstTimeScreenFooter.reloadLayout();
		}
		
		_welcomeToDorlebexTextView.setText(R.string.welcome_to_dorlebex);
		_createAccountTextView.setText(R.string.create_account);
		_itsFreeTextView.setText(R.string.its_free);
		_createAccountDescriptionTextView.setText(R.string.create_account_description);
		_alreadyHaveAccountTextView.setText(R.string.already_have_account);
		_tryItFisrtTextView.setText(R.string.try_it_first);
		_signInTextView.setText(R.string.sign_in);
		_signInTextView.setPaintFlags(_signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result whose intent carries close_application set to true finishes this
		// screen; cancelled results, a null intent or a missing flag leave it showing.
		if(resultCode == RESULT_OK)
		{
			if(data != null)
			{
				if(data.getBooleanExtra("close_application", false))
				{
					// close the entire application
					this.finish();
				}
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-arms the flag so each resume/stop pair ends the timed event it opened.
		_isCanSendFlurryEvent = true;
		
		// start flurry for current activity
		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>(); 
		eventArgsHashMap.put("Referral", "ANDROID_MARKET"); 
		// The final true makes this a timed event, which stays open until endTimedEvent is called
		// with the same name.
		FlurryAgent.logEvent(ACTIVITY_NAME, eventArgsHashMap, true);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Skipped after back or the header action, which already ended the event before finishing.
		if(_isCanSendFlurryEvent)
		{
			FlurryAgent.endTimedEvent(ACTIVITY_NAME);
		}
	}

	private void startGuestMode()
	{
		if(_dataRepository != null)
		{
			DorlebexApplication.setIsGuestMode(true);
			showProgressBar(getString(R.string.loading), getString(R.string.app_name));
			
			boolean isCanStartDorlebex = _dataRepository.isGuestModeAvailable();
			if(!isCanStartDorlebex)
			{
				//registering and adding the guest for the first time here.
				String userId = "418609";
				String parentEmail = "guest@mail.example";
				String parentPassword = "GUEST_PASSWORD_PLACEHOLDER";
				String mainLanguage = _defaultLocale;
				boolean isQuitWithPassword = true;
				boolean isLanuchOnStartup = false;
				boolean isGuest = true;
				boolean isParentGuestCreatedSuccessfuly = _dataRepository.saveParentData(userId, parentEmail, parentPassword, mainLanguage, isQuitWithPassword, isLanuchOnStartup, isGuest);
				
				//inserig kid to kids table
				String kidID = "484088";
				String kidname = "Guest";
				String kidGender = "M";
				boolean isTimer = false;
				String dailyTimeLimit = "00:00";
				String dailyStartTimeLimit = "00:00";
				String dailyEndTimeLimit = "00:00";
				String kidAvatar = "http://content.example/parents/thumbnails/default_boy.jpg";
				String desktopBackground = "http://content.example/test/gamest_background.png";
				
				ArrayList<Kid> kids = new ArrayList<Kid>(); 
				Kid kid = new Kid(kidID, kidname, kidGender, isTimer, dailyTimeLimit, dailyStartTimeLimit, dailyEndTimeLimit, kidAvatar, desktopBackground);
				kids.add(kid);
				boolean isKidGuestCreatedSuccessfuly = _dataRepository.inserKid(kids, userId);
				
				// saving kid applications
				boolean isKidApplicationsGuestCreatedSuccessfuly = _dataRepository.saveKids(kids, userId);
				
				if(isParentGuestCreatedSuccessfuly && isKidGuestCreatedSuccessfuly && isKidApplicationsGuestCreatedSuccessfuly)
				{
					DorlebexApplication dorlebexApplication = (DorlebexApplication) getApplication();
					dorlebexApplication.setIsKidAdded(true);
					isCanStartDorlebex = true;
				}
			}
			
			if(isCanStartDorlebex)
			{
				Intent dorlebex = new Intent(FirstTimeActivity.this, WelcomeActivity.class);
				startActivity(dorlebex);
			}
			hideProgressBar();
		}
	}
	
	/**
	 * Sets guest mode before either branch, so it is on even when starting fails. With no
	 * connection it tries the stored guest parent and shows an error dialog if there is none.
	 * Online, it logs in the guest account in an AsyncTask and stores the returned parent and kids
	 * before opening the welcome screen.
	 */
	private void startLoginGuest()
	{
		DorlebexApplication.setIsGuestMode(true);
		//check Internet Connection
		if(!isInternetConnection())
		{
			// Succeeds only when a guest parent was saved on an earlier run.
			boolean isCanOfflineStart = tryToStartDorlebexOffline();
			
			if(!isCanOfflineStart)
			{
				// The dialog's exit button only dismisses it, leaving the user on this screen.
				showErrorNotificationDialog(new IOnExitButtonClickListener()
				{
					public void onClick()
					{
						dismissErrorNotificationDialog();
					}
				});
			}
		}
		else
		{
			//try to login predefined guest DS.
			
			AsyncTask<Void, Void, Void> loginKidAsyncTask = new AsyncTask<Void, Void, Void>()
			{	
				// Written in doInBackground and read in onPostExecute; AsyncTask runs the two in
				// order, so onPostExecute sees the background results.
				Result loginResult = null;
				LoginResponse.Parent parent;
				ArrayList<Kid> kids;
				
				protected void onPreExecute()
				{
					showProgressBar(getString(R.string.loading), getString(R.string.app_name));
				}
				
				protected Void doInBackground(Void... params)
				{
					//during the do in background we get all the parent data,
					//there isn't any UI updates during this method of any kind. 
					Login login = new Login(getApplicationContext());
					// The network login and the parent and kids lookups run off the UI thread;
					// nothing here touches views.
					loginResult = login.doLogin("guest@mail.example", "GUEST_PASSWORD_PLACEHOLDER");
					parent = login.getParent();
					kids = login.getKids();
					
					if(isCancelled())
					{
						return null;
					}
					return null;
				}
				
				// Runs on the UI thread and handles three outcomes: success, a failed result with
				// a server message, or no result at all.
				protected void onPostExecute(Void result)
				{					
					//all UI here
					if(loginResult != null)
					{
						// On success with a parent, the parent is saved under the guest
						// credentials and current language, and the kids are saved. The active kid
						// is then looked up for that user id before WelcomeActivity starts; this
						// screen is not finished. Success with a null parent starts nothing.
						if(loginResult.isSuccess())
						{
							if(parent != null)	
							{		
								_dataRepository.saveParentData(parent.getUserID(), "guest@mail.example", "GUEST_PASSWORD_PLACEHOLDER", 
											_defaultLocale, parent.getIsQuitWithPassword(), parent.getIsLanuchOnStartup(), DorlebexApplication.getIsGuestMode());
								_parentPassword = "GUEST_PASSWORD_PLACEHOLDER";
								_parentEmail = "guest@mail.example";
								
								if(kids !=  null)
								{
									_dataRepository.saveKids(kids, parent.getUserID());	
									_activeKid = _dataRepository.getActiveKid(parent.getUserID());
								}
								
								Intent intent = new Intent(FirstTimeActivity.this, WelcomeActivity.class);
								startActivity(intent);	
							}
						}
						else
						{
							// A failed login shows the message from the result in a dialog with a
							// contact button; its exit button closes the dialog.
							final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(FirstTimeActivity.this, "", loginResult.getErrorMessage(), getString(R.string.dialog_contact));
							errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
							{
								public void onClick()
								{
									errorNotificationDialog.exit();
								}
							});
							errorNotificationDialog.show();
							
						}
					}
					else
					{
						// A null result gets the generic error dialog from the base activity.
						showErrorNotificationDialog(new IOnExitButtonClickListener()
						{
							public void onClick()
							{
								dismissErrorNotificationDialog();
							}
						});
					}
					// Reached on every path, so the progress bar from onPreExecute is always
					// hidden.
					hideProgressBar();
				}
			};
			loginKidAsyncTask.execute();
		}
	}

	/**
	 * Returns true and starts the welcome screen only when the repository exists and holds a
	 * parent flagged as guest; a registered parent, no parent or no repository gives false.
	 */
	private boolean tryToStartDorlebexOffline()
	{
		boolean isAllowedToStart = false;
		
		if(_dataRepository != null)
		{
			LoginResponse.Parent parent = _dataRepository.getParent();
			if(parent != null && parent.getIsGuest())
			{
				Intent intent = new Intent(FirstTimeActivity.this, WelcomeActivity.class);
				startActivity(intent);
				isAllowedToStart = true;
			}
		}
		
		return isAllowedToStart;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch(keyCode)
		{
		// Back runs the full exit sequence, the same as the header action button.
		case KeyEvent.KEYCODE_BACK:
			FlurryAgent.endTimedEvent(ACTIVITY_NAME);
			_isCanSendFlurryEvent = false;
			Intent flurryService = new Intent(this,FlurryService.class);
			stopService(flurryService);
			// close the entire application
			finish();
			break;
			
		default:
			// Every other key is passed to the base activity, whose return value is passed back.
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

}
