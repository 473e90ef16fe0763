/*
 * Hosts a web game in a WebView, taking the URL, game name, item id and kid id from the launching
 * intent. onCreate configures the WebView and creates a Game bound to that view. It loads the
 * kid's game data in the background and loads the URL, and its header and footer send back to
 * finish and favorites to whatToDoOnAddToFavoritButtinClick. Normal-size screens get a
 * GameHeaderView; other sizes get a DorlebexHeaderView whose icon returns a result. onPause and
 * onResume forward the pause and resume to the WebView through reflection.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.Game;
import com.dorlebex.logic.Result;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.LandscapeBaseActivity;
import com.dorlebex.ui.infrastructure.footers.game.GameFooterView;
import com.dorlebex.ui.infrastructure.footers.game.IOnGameFooterButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.GameHeaderView;
import com.dorlebex.ui.infrastructure.headers.IOnGameHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * The game activity view which includes the game view.
 */
public class GameActivity extends LandscapeBaseActivity
{
	/**
	 * Log tag for the reflective pause and resume failures in onPause and onResume.
	 */
	private final static String TAG = GameActivity.class.getName();

	/**
	 * Kept for the favorites analytics event; stays null when the intent has no extras.
	 */
	private String _gameName = null;
	private String _itemId;
	private String _kidID;
	private GameFooterView _gameFooterView;
	private WebView _webBrowsingView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContent(R.layout.game_layout);
		
		// Installing Flash if needed 
		if (isInternetConnection())
		{
			// Flash is only checked for when a connection is present.
			installFlashIfNeeded();
		}
		_webBrowsingView = (WebView)findViewById(R.id.game_web_view);
		// JavaScript is enabled, and overview mode with a wide viewport makes the page scale to
		// fit the view.
		_webBrowsingView.getSettings().setJavaScriptEnabled(true); 
		_webBrowsingView.getSettings().setLoadWithOverviewMode(true); 
		_webBrowsingView.getSettings().setUseWideViewPort(true);
		
		String gameUrl = null;
		String gameName = null;
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the URL, name, item id and kid id all stay null and no play is tracked.
		if(bundle != null)
		{
			gameUrl = bundle.getString("game_url");
			gameName = bundle.getString("game_name"); 
			_gameName = gameName;
			_itemId = bundle.getString("item_id");
			DorlebexApplication.global().getTracker().trackGamePlay(_itemId);
			_kidID = bundle.getString("kid_id");
		}
		
		if(gameName != null)
		{
			try
			{
				((TextView)findViewById(R.id.game_footer_game_name_text_view)).setText(gameName);
			}
			catch (Exception e)
			{
				
			}
		}
		
		// Game object bound to the web view
		final Game game = new Game(getApplicationContext());
		// The view is attached before the background load, and this same Game instance is captured
		// by the favorites handlers.
		game.setDorlebexWebView(_webBrowsingView);
		
		// The progress bar stays up until the game data load finishes; onPostExecute hides it on
		// the UI thread while the URL loads on its own.
		showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_browser_app_name));
		AsyncTask<Void, Void, Void> loadGamesData = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					game.loadGamesDataList(_kidID);
					return null;
				}
				@Override
				protected void onPostExecute(Void result)
				{
					hideProgressBar();		
				}
			};
		loadGamesData.execute();
		
		// Plugins are switched on before loadUrl so plugin content on the page can run.
		_webBrowsingView.getSettings().setPluginState(WebSettings.PluginState.ON);
		_webBrowsingView.loadUrl(gameUrl);
		try
		{
			//footer
			_gameFooterView = (GameFooterView)findViewById(R.id.game_footer_view);
			
			// Footer back closes the game; favorites goes through the same guarded path as the
			// header.
			_gameFooterView.setOnGameFooterButtonsClickListener(new IOnGameFooterButtonsClickListener()
			{
				@Override
				public void onFavoritsClick()
				{
					whatToDoOnAddToFavoritButtinClick(game);								
				}
				
				@Override
				public void onBackClick()
				{
					finish();					
				}
			});
		}
		catch (Exception e)
		{
		}

		try
		{			
			// header
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				// Normal-size screens use GameHeaderView, which also shows the game name when
				// there is one.
				GameHeaderView gameHeaderView = (GameHeaderView)findViewById(R.id.game_header_view);
				if(gameName != null)
				{
					gameHeaderView.setGameName(gameName);
				}
				
				gameHeaderView.setOnGameHeaderButtonsClickListener(new IOnGameHeaderButtonsClickListener()
				{					
					@Override
					public void onFavoritsClick()
					{
						whatToDoOnAddToFavoritButtinClick(game);
						
					}
					
					@Override
					public void onBackClick()
					{
						finish();
					}
				});
			}
			else
			{
				// Other screen sizes reuse the generic header, configured with a back image, logo
				// padding and the games logo.
				DorlebexHeaderView headerView = (DorlebexHeaderView)findViewById(R.id.game_header_view);
				headerView.setActionImage(getResources().getDrawable(R.drawable.back_btn_selector));
				headerView.setIconImageMargin((int)getResources().getDimension(R.dimen.header_logo_image_left_padding), (int)getResources().getDimension(R.dimen.header_logo_image_top_padding), 0, 0);
				headerView.setLogo(getResources().getDrawable(R.drawable.top_games_logo_selector));
				headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener()
				{
					@Override
					public void onActionButtonClick()
					{
						finish();
					}

					// Returns RESULT_OK with on_icon_click_extra set to true, so the caller can
					// tell an icon click from a plain back.
					@Override
					public void onIconClick()
					{
						Intent data = new Intent();
						GameActivity.this.setResult(Activity.RESULT_OK, data);
						data.putExtra("on_icon_click_extra", true);
						finish();
						
					}
				});				
			}		
		}
		catch (Exception e)
		{
		}
		
		
	}

	/**
	 * Ends the "Game Play" timed event before the base class stops.
	 */
	@Override
	protected void onStop()
	{
		// Stop Flurry
		FlurryAgent.endTimedEvent("Game Play");
		super.onStop();
	}
	
	/**
	 * The inherited _addingToFavorites flag blocks repeat requests: it is set before the request
	 * starts and cleared when the result reports failure or is missing, so after a success later
	 * clicks do nothing.
	 */
	protected void whatToDoOnAddToFavoritButtinClick(final Game game)
	{
		// Flurry
		if(!_addingToFavorites)
		{	
			// Builds the Flurry parameters: the user status comes from guest mode, and the game
			// name falls back to "Not Available" when the intent gave none.
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>(); 
				         
			if(DorlebexApplication.getIsGuestMode())
			{
				eventArgsHashMap.put("User Status", "Guest Mode");
			}
			else
			{
				eventArgsHashMap.put("User Status", "Registered User");
			}
			
			if(_gameName != null)
				eventArgsHashMap.put("Game Name", _gameName);
			else
				eventArgsHashMap.put("Game Name", "Not Available");
				
			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
	
			// Logged before the request runs, so a failed add is still logged.
			FlurryAgent.logEvent("Game Added to Favorites", eventArgsHashMap);
			_addingToFavorites = true;
			
			// addGameToFavorites runs off the UI thread for the current kid and item;
			// onPostExecute then updates the UI.
			AsyncTask<Void, Void, Void> addGameToFavorites = new AsyncTask<Void, Void, Void>()
			{
	
				Result addResult;
				@Override
				protected Void doInBackground(Void... params)
				{
					if(game != null)
					{
						addResult = game.addGameToFavorites(_kidID,_itemId );
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result)
				{
					if(addResult != null)
					{
						if(addResult.isSuccess())
						{
							// Success shows the favorites indication over the progress layout and
							// records an analytics event.
							_progressBarLinearLayout.showIndicationView(getResources().getDrawable(R.drawable.add_to_fave_indication));
							DorlebexApplication.global().getTracker().trackEvent("Add_to_favorites_game");
						}
						else
						{
							// Clearing the flag on failure lets the user try again.
							_addingToFavorites = false;
						}
					}
					else
					{
						_addingToFavorites = false;
					}
				}
	
			};		
	
			addGameToFavorites.execute();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
		// Calls WebView.onPause by name, so a platform without that method throws
		// NoSuchMethodException, which is logged rather than crashing the pause.
		Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(_webBrowsingView, (Object[]) null);
		}
		catch(ClassNotFoundException cnfe){
			Log.d(TAG, cnfe.getMessage());
		}
		catch(NoSuchMethodException nsme){
			Log.d(TAG, nsme.getMessage());
		}
		catch(InvocationTargetException ite){
			Log.d(TAG, ite.getMessage());
		}
		catch(IllegalAccessException iae){
			Log.d(TAG, iae.getMessage());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
		Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(_webBrowsingView, (Object[]) null);
		}
		catch(Exception e){
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}
}
