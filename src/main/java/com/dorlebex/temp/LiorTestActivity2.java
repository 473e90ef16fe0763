/*
 * Manual test activity that drives the app's logic classes against the live backend and logs what
 * comes back with Log.d, without asserting anything. onCreate runs only the apps-manager routine;
 * each other run method is a separate scenario for games, videos, sites, registration, login,
 * timers, alarms, bitmaps or APK cleanup. Work that goes over the network through login is run on
 * AsyncTask background threads; runTimeUnitTests instead sleeps the calling thread between steps.
 * The fixed ids tie every scenario to specific server-side accounts.
 */
package com.dorlebex.temp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.Game;
import com.dorlebex.logic.Game.GameData;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Registration;
import com.dorlebex.logic.Tv;
import com.dorlebex.logic.Tv.ChannelData;
import com.dorlebex.logic.Tv.VideoData;
import com.dorlebex.logic.alarm.Alert;
import com.dorlebex.logic.login.AppsForKid;
import com.dorlebex.logic.login.Login;
import com.dorlebex.logic.sites.DownloadApk;
import com.dorlebex.logic.sites.Site;
import com.dorlebex.logic.sites.Site.SiteData;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiorTestActivity2 extends Activity {

	/**
	 * Every favourites call uses this kid id, so results depend on the data the server holds for
	 * it.
	 */
	private static final String KID_ID = "384206";
	private static final String USER_ID = "384278";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only this scenario runs on creation; to try another, swap the call here.
		runAppsManagerUnitTests();
	}
	
	/**
	 * Exercises favourites for games, videos and sites by adding duplicates and unusual ids,
	 * deleting entries, reloading and logging each list for comparison by eye.
	 */
	private void runFavoriteUnitTests()
	{
		Game game = new Game( this );
		
		
		game.addGameToFavorites( KID_ID, "392479" );
		// The repeated identical add and the 12-digit id check how duplicates and unusual ids are
		// handled.
		game.addGameToFavorites( KID_ID, "392479" );
		game.addGameToFavorites( KID_ID, "384413" );
		game.addGameToFavorites( KID_ID, "999999999999" );
		
		
		game.delGameFromFavorites( KID_ID, "392479" );
		game.delGameFromFavorites( KID_ID, "11111111111110" );
		
		// The favourites are reloaded after the adds and deletes, so the logged list reflects
		// their combined effect.
		game.loadFavoriteGamesList( KID_ID );
		
		List<PresentableObject> kidsList = game.getFavoriteGamesList( KID_ID );
		{
			Iterator<PresentableObject> iter = kidsList.iterator();
			PresentableObject pObject;
			GameData gameData;
			while ( iter.hasNext() ) {
				pObject = iter.next();
				// The cast assumes every element is GameData; any other PresentableObject would
				// throw ClassCastException.
				gameData = (GameData) pObject;
	
				Log.d("Text", "Test: Favorite game: gameData.getGameName(): " + gameData.getGameName() + " gameData.getGameId(): " + gameData.getGameId() );
			}
		}
		
		Tv tv = new Tv( this );
		// One load fills both the public and private channel lists read next.
		tv.loadChannelsDataList(KID_ID);
		
		
		ArrayList<PresentableObject> publicChannelsList = tv.getPublicChannelsList();
		ArrayList<PresentableObject> privateChannelsList = tv.getPrivateChannelslist();
		
    	{
	        PresentableObject pObject;
	        ChannelData channelData;
	        
			Iterator<PresentableObject> iter = publicChannelsList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	channelData = (ChannelData) pObject;
	        	
	        	Log.d("Text", "Test: Channel: Public: channelData.getObjectName(): " + channelData.getObjectName() + " channelData.getChannelId(): " +channelData.getChannelId() );
	        	
	        }
    	}
		        
    	{
	        PresentableObject pObject;
	        ChannelData channelData;
	        
			Iterator<PresentableObject> iter = privateChannelsList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	channelData = (ChannelData) pObject;
	        	
	        	Log.d("Text", "Test: Channel: Private: channelData.getObjectName(): " + channelData.getObjectName() + " channelData.getChannelId(): " + channelData.getChannelId() );
		    }
    	}
		
				
		// One id is expected to fall in the public list and one in the private list, as the
		// variable names say.
		ArrayList<PresentableObject> publicChannelVideosList = tv.setAndGetVideosForChannel("51", KID_ID);
		ArrayList<PresentableObject> privateChannelVideosList = tv.setAndGetVideosForChannel("442382", KID_ID);
		
    	{
	        PresentableObject pObject;
	        VideoData videoData;
	        
			Iterator<PresentableObject> iter = publicChannelVideosList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	videoData = (VideoData) pObject;
	        	
	        	Log.d("Text", "Test: Video: Public: videoData.getObjectName(): " + videoData.getObjectName() + " videoData.getItemId(): " +videoData.getItemId() );
	        	
	        }
    	}
		
    	{
	        PresentableObject pObject;
	        VideoData videoData;
	        
			Iterator<PresentableObject> iter = privateChannelVideosList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	videoData = (VideoData) pObject;
	        	
	        	Log.d("Text", "Test: Video: Private: videoData.getObjectName(): " + videoData.getObjectName() + " videoData.getItemId(): " +videoData.getItemId() );
			}
    	}
		
		
		tv.loadFavoriteVideosDataList(KID_ID);
		
		ArrayList<PresentableObject> favoriteVideosList = tv.getFavoriteViedeoslist(KID_ID);
		
    	{
	        PresentableObject pObject;
	        VideoData videoData;
	        
			Iterator<PresentableObject> iter = favoriteVideosList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	videoData = (VideoData) pObject;
	        	
	        	Log.d("Text", "Test: Video: videoData.getObjectName(): " + videoData.getObjectName() + " videoData.getItemId(): " +videoData.getItemId() );

			}
    	}
		
		// Three favourite videos are removed and then read back through a fresh Tv instance, so
		// the list is not carried over from tv.
		tv.delVideoFromFavorites(KID_ID, "179380");
		tv.delVideoFromFavorites(KID_ID, "179381");
		tv.delVideoFromFavorites(KID_ID, "442574");
		
		Tv tv2 = new Tv( this );
		
		tv2.loadFavoriteVideosDataList(KID_ID);
		
		ArrayList<PresentableObject> favoriteVideosList2 = tv2.getFavoriteViedeoslist(KID_ID);
		
    	{
	        PresentableObject pObject;
	        VideoData videoData;
	        
			Iterator<PresentableObject> iter = favoriteVideosList2.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	videoData = (VideoData) pObject;
	        	
	        	Log.d("Text", "Test: Video: videoData.getObjectName(): " + videoData.getObjectName() + " videoData.getItemId(): " +videoData.getItemId() );

			}
    	}
		
		// Adding goes through a static Tv method, unlike deleting, which needs an instance.
		Tv.addVideoToFavorites(KID_ID,"179380");
		Tv.addVideoToFavorites(KID_ID,"179381");
		Tv.addVideoToFavorites(KID_ID,"442574");
		
		// Deleting an id that is not a favourite checks the no-match path.
		tv2.delVideoFromFavorites(KID_ID,"QwertyQwertyQwertyQwertyQwertyQwertyQwertyQwerty");
		
		// A third instance reads back the list after the three videos were re-added.
		Tv tv3 = new Tv( this );
		tv3.loadFavoriteVideosDataList(KID_ID);
		
		ArrayList<PresentableObject> favoriteVideosList3 = tv3.getFavoriteViedeoslist(KID_ID);
		
    	{
	        PresentableObject pObject;
	        VideoData videoData;
	        
			Iterator<PresentableObject> iter = favoriteVideosList3.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	videoData = (VideoData) pObject;
	        	
	        	Log.d("Text", "Test: Video: Private: videoData.getObjectName(): " + videoData.getObjectName() + " videoData.getItemId(): " +videoData.getItemId() );

			}
    	}
		
		Site sites = new Site( this );
		sites.loadBrowsingDataList(KID_ID);
		
		ArrayList<PresentableObject> publicSitesList = sites.getPublicSites();
		ArrayList<PresentableObject> privateSitesList = sites.getPrivateSites();
		
		sites.loadFavoriteBrowsingDataList(KID_ID);
		
    	{
	        PresentableObject pObject;
	        SiteData siteData;
	        
			Iterator<PresentableObject> iter = publicSitesList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	siteData = (SiteData) pObject;
	        	
	        	
	        	Log.d("Text", "Test: Site: Public: siteData.getObjectName(): " + siteData.getObjectName() + " siteData.getSiteId(): " +siteData.getSiteId() );
	        	
	        }
    	}
		
    	{
	        PresentableObject pObject;
	        SiteData siteData;
	        
			Iterator<PresentableObject> iter = privateSitesList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	siteData = (SiteData) pObject;
	        	
	        	Log.d("Text", "Test: Site: Private: siteData.getObjectName(): " + siteData.getObjectName() + " siteData.getSiteId(): " + siteData.getSiteId() );
        	
			}
    	}
		
		// Removing the three sites first means the adds below start from a known state; the
		// non-numeric id checks deletion of an entry that does not exist.
		sites.delSiteFromFavorites(KID_ID, "248362");
		sites.delSiteFromFavorites(KID_ID, "241992");
		sites.delSiteFromFavorites(KID_ID, "442577");
		sites.delSiteFromFavorites(KID_ID, "QWERTYYTREWQ");
		
		sites.addSiteToFavorites(KID_ID,"248362" );
		sites.addSiteToFavorites(KID_ID,"241992" );
		sites.addSiteToFavorites(KID_ID,"442577" );
		
		// Adding the same site twice and then a non-numeric id checks duplicates and malformed
		// ids.
		sites.addSiteToFavorites(KID_ID,"442577" );
		
		sites.addSiteToFavorites(KID_ID,"QWERTYYTREWQ" );
		
		sites.loadFavoriteBrowsingDataList(KID_ID);
		
		ArrayList<PresentableObject> favoriteSitesList = sites.getFavoriteSites(KID_ID);
		
    	{
	        PresentableObject pObject;
	        SiteData siteData;
	        
			Iterator<PresentableObject> iter = favoriteSitesList.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	siteData = (SiteData) pObject;
	        	
	        	Log.d("Text", "Test: Site: Favorite: siteData.getObjectName(): " + siteData.getObjectName() + " siteData.getSiteId(): " + siteData.getSiteId() );
        	
			}
    	}
		
		// The second deletion of the same site and the unknown id both hit entries that are
		// already absent.
		sites.delSiteFromFavorites(KID_ID, "248362" );
		sites.delSiteFromFavorites(KID_ID, "248362" );
		sites.delSiteFromFavorites(KID_ID, "QWERTYYTREWQ---DEL" );
		
		sites.loadFavoriteBrowsingDataList(KID_ID);
		
		ArrayList<PresentableObject> favoriteSitesList2 = sites.getFavoriteSites(KID_ID);
		
    	{
	        PresentableObject pObject;
	        SiteData siteData;
	
			Iterator<PresentableObject> iter = favoriteSitesList2.iterator();
	
	        while (iter.hasNext()) 
	        {
	        	pObject = iter.next();
	        	siteData = (SiteData) pObject;
	        	
	        	Log.d("Text", "Test: Site: Favorite: siteData.getObjectName(): " + siteData.getObjectName() + " siteData.getSiteId(): " + siteData.getSiteId() );
        	
			}
    	}
		
		Log.d("Text", "Test: Finished test" );
	}
	
	private void runDeleteAllInstalledApksUnitTests()
	{
		DownloadApk.deleteAllInstalledApks(this, true);
	}
	
	/**
	 * Creates an account, asks for a password reset, logs in, adds a kid under the parent id
	 * returned by login, then logs in again so the second getKids call runs after the kid was
	 * added.
	 */
	private void runRegisterUnitTests()
	{
		Registration register = new Registration();
		
		register.createAccount("tester5@mail.example", "Tester", "<password>", "en", "market");
		
		register.forgotPassword("someone@mail.example", "en");
		
		Login login = new Login(this);
		login.doLogin( "tester5@mail.example", "<password>");
		login.getKids();
		
		// The parent is available only after doLogin; addKid needs its user id.
		LoginResponse.Parent user = login.getParent();
		
		register.addKid(user.getUserID(), "TestKid1", "21/03/1985", "en");
		
		login.doLogin( "tester5@mail.example", "<password>");
		login.getKids();
	    
	    Log.d("Test", "Test: LiorTestActivity" );
		
	}
	
	/**
	 * Logs in on a background thread while this thread sleeps 3000 ms, then reads kids, opens the
	 * repository and stops a timer after another 3000 ms. The sleeps are the only wait for the
	 * background login, and they block whichever thread calls this method.
	 */
	private void runTimeUnitTests()
	{
		final Login login = new Login(this);
		
		
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				login.doLogin( "android@app.example", "<password2>");
				
				return null;
			}
		};

		asyncTask.execute();
		
		
		sleep(3000);
		
		login.getKids();
		
		new DorlebexDataRepository(this);
		
		sleep(3000);
		
		login.stopTimer("385714");
		
		Log.d("Text", "Test: Finished runTimeUnitTests" );

	}
	
	/**
	 * Thread.sleep is static, so calling it through the current-thread reference still sleeps the
	 * caller; an interrupt is printed and the method returns early.
	 */
	private void sleep(long milli)
	{
		try 
		{
      	  Thread thread = Thread.currentThread();
          thread.sleep(milli);
		} 
	    catch (InterruptedException e) 
	    {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * All three calls share one background task, so they run in order on the same thread with no
	 * sleeps.
	 */
	private void runLoginUnitTests()
	{
		final Login login = new Login(this);
		
		
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				login.doLogin( "android@app.example", "<password2>");
				
				login.getKids();
				login.getParent();
				
				return null;
			}
		};

		asyncTask.execute();
		
	}
	
	public void runAlarmUnitTests()
	{
		Alert alarm = new Alert( this );
		
		// Asks Alert to clear its alarms and trigger one after 5000 ms.
		alarm.clearAllAndTriggerAlarmInMillisecs(5000, true);
	}
	
	public void runBitmapUnitTests()
	{
		Resources resources = this.getResources();
		// The drawable is looked up by name at run time; getIdentifier returns 0 when no such
		// resource exists in the package.
		int resourceId = resources.getIdentifier("camera_icon_pressed", "drawable", "com.dorlebex");
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
		
		// The upload's outcome is returned as a string and logged.
		String result = BitmapUtils.uploadBitmapToServer(bitmap, "TestKido5");
		
		Log.d("Text", "Test: runBitmapUnitTests: result: " + result);
	}
	
	/**
	 * Logs in, then reports three example packages to AppsForKid under the name "TestKido1", all
	 * on one background thread so the report call follows the login.
	 */
	public void runAppsManagerUnitTests()
	{
		final Login login = new Login(this);
		
		
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() 
		{
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				login.doLogin( "android@app.example", "<password2>");
				
				// The activity itself is the context, reached through the qualified this because
				// the code runs inside the anonymous AsyncTask.
				AppsForKid appsForKid = new AppsForKid(LiorTestActivity2.this);
				
				List<String> packageNameList = new ArrayList<String>();
				
				packageNameList.add("com.example.app1");
				packageNameList.add("com.example.app2");
				packageNameList.add("com.example.app3");				
				
				appsForKid.informOfDisallowedAppsApproved(packageNameList, "TestKido1");	
				
				return null;
			}
		};

		// execute returns at once, so onCreate finishes before the login or report completes.
		asyncTask.execute();
		
	}
}
