/*
 * Plays a list of YouTube videos full screen, with footer and header controls to step through the
 * list, add the current video to favorites and pause or resume. onCreate reads the video URLs,
 * video ids and channel data from the intent extras and finds the starting index. It loads the
 * channel thumbnail in the background, wires the buttons and passes the selected URL to
 * setVideoUri. setVideoUri turns a ytv or ytpl URI into a YouTube id and starts QueryYouTubeTask,
 * which resolves a stream URL off the UI thread and then binds it to the VideoView and starts
 * playback. Once the player is prepared, the activity itself runs on a separate thread to copy the
 * playback position into the footer progress bar. _selectedVideoIndex is shared by the arrows, the
 * completion handler and the favorites request.
 */
package com.dorlebex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.keyes.youtube.YouTubeUtility;
import com.dorlebex.R;
import com.dorlebex.lib.video_utils.BaseVideoId;
import com.dorlebex.lib.video_utils.PlaylistId;
import com.dorlebex.lib.video_utils.VideoId;
import com.dorlebex.logic.Tv;
import com.dorlebex.logic.sites.DownloadApk;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.LandscapeBaseActivity;
import com.dorlebex.ui.infrastructure.footers.video.IOnVideoPlayerFooterButtonsClickListener;
import com.dorlebex.ui.infrastructure.footers.video.VideoPlayerFooterView;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnVideoHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;
import com.dorlebex.ui.infrastructure.headers.VideoBrowserHeaderView;

import java.util.HashMap;
import java.util.Map;

public class OpenYouTubePlayerActivity extends LandscapeBaseActivity implements Runnable
{

	
	public static final String YOUTUBE_PLAYLIST_ATOM_FEED_URL = "http://gdata.youtube.com/feeds/api/playlists/";
	/**
	 * Intent extra keys that let the caller override the localized progress and error texts;
	 * extractMessages reads them after initializeStrings has set the defaults.
	 */
	public static final String MSG_ERROR_TITLE = "com.keyes.video.msg.error.title";
	public static final String MSG_ERROR_MSG = "com.keyes.video.msg.error.msg";
	public static final String MSG_PLAYLIST = "com.keyes.video.msg.playlist";
	public static final String MSG_TOKEN = "com.keyes.video.msg.token";
	public static final String MSG_LO_BAND = "com.keyes.video.msg.loband";
	public static final String MSG_HI_BAND = "com.keyes.video.msg.hiband";
	public static final String MSG_DETECT = "com.keyes.video.msg.detect";
	public static final String MSG_INIT = "com.keyes.video.msg.init";
	public static final String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?&video_id=";

	
	/**
	 * URI schemes recognised by setVideoUri, compared ignoring case: ytpl produces a PlaylistId
	 * and ytv produces a VideoId.
	 */
	public static final String SCHEME_YOUTUBE_PLAYLIST = "ytpl";
	public static final String SCHEME_YOUTUBE_VIDEO = "ytv";

	
	/**
	 * Set to null in onDestroy; the polling loop in run checks for that null to stop.
	 */
	protected VideoView mVideoView;
	/**
	 * Holds only the most recently started lookup: setVideoUri replaces it on each call, and
	 * onDestroy cancels it.
	 */
	protected QueryYouTubeTask mQueryYouTubeTask;
	protected String mMsgInit;
	protected String mMsgDetect;
	protected String mMsgPlaylist;
	protected String mMsgToken;
	protected String mMsgLowBand;
	protected String mMsgHiBand;
	protected String mMsgErrorTitle;
	protected String mMsgError;
	

	/**
	 * Written by the background lookup with the resolved YouTube id and passed to
	 * markVideoAsViewed in onDestroy; stays null if no lookup got that far.
	 */
	protected String mVideoId = null;
	private String _channelName;
	private String[] _videoUrls;
	/**
	 * Index into both _videoUrls and _videoIds, so the two arrays must line up; stays 0 when the
	 * intent's video_id matches no entry.
	 */
	private int _selectedVideoIndex;
	private AsyncTask<DownloadApk.ApkFileTransferData, Integer, Boolean> _downloadTask;
	private ImageView _playIconImageView;
	private static final String YTV_PREFIX = "ytv://";
	private String _itemId;
	private String _kidID;
	private String[] _videoIds;
	private String _videoUrl;
	/**
	 * Passed to the footer's setThumbTitle together with the channel name.
	 */
	public final static int MAX_CHANNEL_TITLE_LENGTH = 19;
	private VideoPlayerFooterView _videoPlayerFooterView;
	private Drawable _videoIconDrawable;
	private String _channelUrl;
	private String _channelId;
	private Thread _progressThread;

	/**
	 * Fills in the default localized texts; must run before extractMessages, which replaces only
	 * the texts that the intent supplies.
	 */
	private void initializeStrings()
	{
		mMsgInit = getString(R.string.initializing);
		mMsgDetect = getString(R.string.detecting_bandwidth);
		mMsgPlaylist = getString(R.string.determining_latest_video_in_you_tube_playlist);
		mMsgToken = getString(R.string.retrieving_you_tube_video_token);
		mMsgLowBand = getString(R.string.buffering_low_bandwidth_video);
		mMsgHiBand = getString(R.string.buffering_high_bandwidth_video);
		mMsgErrorTitle = getString(R.string.communications_error);
		mMsgError = getString(R.string.an_error_occurred_during_the_retrieval_of_the_video);
	}



	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		// The no-title feature has to be requested before any content is set, so it comes ahead of
		// super.onCreate and setContent.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(pSavedInstanceState);

		initializeStrings();

		setContent(R.layout.video_layout);

		// Every extra is optional; without extras _videoUrls stays null, so no video is started
		// and the arrows do nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			_kidID = extras.getString("kid_id");
			_itemId = extras.getString("item_id");
			_videoUrl = extras.getString("url_extra");
			
			_channelName = extras.getString("name_extra");
			String videoId = extras.getString("video_id");
			_videoUrls = extras.getStringArray("video_urls");
			_videoIds = extras.getStringArray("video_ids");
			_channelUrl = extras.getString("channel_image_url");
			_channelId = extras.getString("channel_id");
			
			// The incoming video_id is matched against _videoUrls, not _videoIds, so the caller
			// must pass it in URL form; the first match wins.
			if (_videoUrls != null)
			{
				for (int i = 0; i < _videoUrls.length; i++)
				{
					if (_videoUrls[i].equals(videoId))
					{
						_selectedVideoIndex = i;
						break;
					}
				}
			}
		}

		mVideoView = (VideoView) findViewById(R.id.video_screen_video_view);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		_videoPlayerFooterView = (VideoPlayerFooterView) findViewById(R.id.video_screen_footer_layout);

		// Loads the footer thumbnail off the UI thread: the channel image from file system or URL
		// when a channel id was given, otherwise the favorites_thumb resource. The progress bar is
		// shown before the load and hidden after it.
		new AsyncTask<Void, Void, Void>()
		{
			com.dorlebex.logic.Result requestResult;

			@Override
			protected void onPreExecute()
			{
				OpenYouTubePlayerActivity.this.showProgressBar(getString(R.string.loading),
						getString(R.string.dorlebex_tv_app_name));
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				if (_channelId != null)
				{
					Bitmap bitmap = BitmapUtils.getFromFSOrURL(_channelUrl, "Channel",
							_channelId, getApplicationContext());

					_videoIconDrawable = new BitmapDrawable(bitmap);
				}
				else
				{
					_videoIconDrawable = getResources().getDrawable(
							R.drawable.favorites_thumb);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Footer failures are swallowed so that hideProgressBar below still runs.
				try
				{
					_videoPlayerFooterView.setThumbImage(_videoIconDrawable);
					_videoPlayerFooterView.setThumbTitle(_channelName,
							MAX_CHANNEL_TITLE_LENGTH);
				}
				catch (Exception e)
				{

				}

				OpenYouTubePlayerActivity.this.hideProgressBar();
			}
		}.execute();

		try
		{
			// The thumb button closes the player; the other footer buttons call the same handlers
			// as the header buttons, so both paths behave alike.
			_videoPlayerFooterView
					.setOnVideoPlayerFooterButtonsClickListener(new IOnVideoPlayerFooterButtonsClickListener()
					{
						@Override
						public void onThumbButtonClick()
						{
							finish();
						}

						@Override
						public void onAddToFavoritesButtonClick()
						{
							whatToDoOnAddFavoritesButtonClick();
						}

						@Override
						public void onLeftArrowButtonClick()
						{
							whatToDoOnLeftArrowButtonClick();
						}

						@Override
						public void onRightArrowButtonClick()
						{
							whatToDoOnRightArrowButtonClick();
						}

					});
		}
		catch (Exception e)
		{
		}

		_playIconImageView = (ImageView) findViewById(R.id.player_play_image_view);

		// Tapping the player area toggles playback: the play icon is visible while paused and
		// hidden while playing.
		findViewById(R.id.player_play_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					if (mVideoView.isPlaying())
					{
						mVideoView.pause();
						_playIconImageView.setVisibility(View.VISIBLE);
					}
					else
					{
						startVideo();
						_playIconImageView.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{

				}

			}
		});

		// Normal-size screens get a VideoBrowserHeaderView with arrows and a favorite button,
		// other sizes a DorlebexHeaderView with only an icon and a back action. The same view id is
		// cast to either class, so the layout must supply the matching type for each screen size.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			VideoBrowserHeaderView videoBrowserHeaderView = (VideoBrowserHeaderView) findViewById(R.id.video_player_header_view);
			videoBrowserHeaderView
					.setOnVideoHeaderButtonsClickListener(new IOnVideoHeaderButtonsClickListener()
					{
						@Override
						public void onRightArrowButtonClick()
						{
							whatToDoOnRightArrowButtonClick();
						}

						@Override
						public void onLeftArrowButtonClick()
						{
							whatToDoOnLeftArrowButtonClick();
						}

						@Override
						public void onFavoritButtonClick()
						{
							whatToDoOnAddFavoritesButtonClick();
						}

						@Override
						public void onActionButtonClick()
						{
							whatToDoOnActionButtonClick();
						}
					});
		}
		else
		{
			DorlebexHeaderView dorlebexHeaderView = (DorlebexHeaderView) findViewById(R.id.video_player_header_view);
			dorlebexHeaderView.setActionImage(getResources().getDrawable(
					R.drawable.back_btn_selector));
			dorlebexHeaderView.setIconImageMargin((int) getResources().getDimension(
					R.dimen.header_logo_image_left_padding), (int) getResources()
					.getDimension(R.dimen.header_logo_image_top_padding), 0, 0);
			dorlebexHeaderView.setLogo(getResources().getDrawable(
					R.drawable.top_tv_logo_selector));
			dorlebexHeaderView
					.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener()
					{
						@Override
						public void onIconClick()
						{
							// Returns RESULT_OK with on_icon_click_extra set to true, so the
							// caller can tell an icon tap from the back action.
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							intent.putExtra("on_icon_click_extra", true);
							finish();
						}

						@Override
						public void onActionButtonClick()
						{
							whatToDoOnActionButtonClick();
						}
					});
		}

		// Runs after initializeStrings so that messages supplied in the intent take priority over
		// the defaults.
		extractMessages();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Starts the first video only when the index lies inside the list.
		if (_videoUrls != null && _videoUrls.length > _selectedVideoIndex)
		{
			setVideoUri(Uri.parse(YTV_PREFIX + _videoUrls[_selectedVideoIndex]));
		}
	}

	/**
	 * _addingToFavorites allows one request per video: it is set before the request and cleared on
	 * a failed result or whenever the index moves. The analytics event is logged before the
	 * request, whatever its outcome.
	 */
	protected void whatToDoOnAddFavoritesButtonClick()
	{
		if (_addingToFavorites == false)
		{
			Map<String, String> eventArgsHashMap = new HashMap<String, String>();
			if (DorlebexApplication.getIsGuestMode())
			{
				eventArgsHashMap.put("User Status", "Guest Mode");
			}
			else
			{
				eventArgsHashMap.put("User Status", "Registered User");
			}
			if (_channelName != null)
			{
				eventArgsHashMap.put("Channel Name", _channelName);
			}
			else
			{
				eventArgsHashMap.put("Channel Name", "Not Available");
			}

			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
			FlurryAgent.logEvent("Video Added to Favorites", eventArgsHashMap);

			_addingToFavorites = true;

			new AsyncTask<Void, Void, Void>()
			{
				com.dorlebex.logic.Result addResult;

				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						// Reads _selectedVideoIndex on the background thread. Any exception leaves
						// addResult null, and then the flag is cleared so the button works again.
						addResult = Tv.addVideoToFavorites(_kidID,
								_videoIds[_selectedVideoIndex]);
					}
					catch (Exception e)
					{

					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					if (addResult != null)
					{
						if (addResult.isSuccess())
						{
							DorlebexApplication.global().getTracker()
									.trackEvent("Add_to_favorites_video");
							_progressBarLinearLayout.showIndicationView(getResources()
									.getDrawable(R.drawable.add_to_fave_indication));
						}
						else
						{
							_addingToFavorites = false;
						}
					}
					else
					{
						_addingToFavorites = false;
					}
				}
			}.execute();
		}
	}

	/**
	 * Moves forward only when a next entry exists: with 3 URLs and index 2, 3 > 3 fails and
	 * nothing happens. The index is raised right after setVideoUri, which only starts the
	 * asynchronous lookup.
	 */
	protected void whatToDoOnRightArrowButtonClick()
	{
		if (_videoUrls != null && _videoUrls.length > _selectedVideoIndex + 1)
		{
			showProgressBar(getString(R.string.loading), null);
			setVideoUri(Uri.parse(YTV_PREFIX + _videoUrls[_selectedVideoIndex + 1]));
			_selectedVideoIndex += 1;
			_addingToFavorites = false;
		}
	}

	/**
	 * Mirror of the right arrow: at index 0 the check 0 - 1 >= 0 fails, so the first video has no
	 * predecessor.
	 */
	protected void whatToDoOnLeftArrowButtonClick()
	{
		if (_videoUrls != null && _videoUrls.length > 0
				&& _selectedVideoIndex - 1 >= 0)
		{
			showProgressBar(getString(R.string.loading), null);
			setVideoUri(Uri.parse(YTV_PREFIX + _videoUrls[_selectedVideoIndex - 1]));
			_selectedVideoIndex -= 1;
			_addingToFavorites = false;
		}
	}

	protected void whatToDoOnActionButtonClick()
	{
		finish();
	}

	/**
	 * Accepts ytv or ytpl URIs and records a video_play tracker event on every call, whether the
	 * lookup later succeeds or not.
	 */
	private void setVideoUri(Uri uri)
	{

		DorlebexApplication.global().getTracker().trackEvent("video_play");

		Uri lVideoIdUri = uri;

		// For now only YouTube is supported.
		if (lVideoIdUri == null)
		{
			Log.i(this.getClass().getSimpleName(),
					"No video ID was specified in the intent.  Closing video activity.");
			finish();
		}

		String lVideoSchemeStr = lVideoIdUri.getScheme();
		// The encoded form keeps any percent-encoding, so the id reaches the YouTube id classes
		// exactly as it appears in the URI.
		String lVideoIdStr = lVideoIdUri.getEncodedSchemeSpecificPart();

		if (lVideoIdStr == null)
		{
			Log.i(this.getClass().getSimpleName(),
					"No video ID was specified in the intent.  Closing video activity.");
			finish();
		}
		if (lVideoIdStr.startsWith("//"))
		{
			if (lVideoIdStr.length() > 2)
				lVideoIdStr = lVideoIdStr.substring(2);
			else
			{
				Log.i(this.getClass().getSimpleName(),
						"No video ID was specified in the intent.  Closing video activity.");
				finish();
			}
		}

		BaseVideoId lYouTubeId = null;
		if ((lVideoSchemeStr != null)
				&& (lVideoSchemeStr.equalsIgnoreCase(SCHEME_YOUTUBE_PLAYLIST)))
		{
			lYouTubeId = new PlaylistId(lVideoIdStr);
		}
		else if ((lVideoSchemeStr != null)
				&& (lVideoSchemeStr.equalsIgnoreCase(SCHEME_YOUTUBE_VIDEO)))
		{
			lYouTubeId = new VideoId(lVideoIdStr);
		}

		if (null == lYouTubeId)
		{
			Log.i(this.getClass().getSimpleName(),
					"Unable to extract video ID from the intent.  Closing video activity.");
			finish();
		}

		// Start the task to retrieve the YouTube video information.
		if (mQueryYouTubeTask != null)
		{
			mQueryYouTubeTask.cancel(true);
		}
		mQueryYouTubeTask = (QueryYouTubeTask) new QueryYouTubeTask()
				.execute(new BaseVideoId[] { lYouTubeId });
	}

	/**
	 * Each message is replaced only when the intent carries a non-null extra under the matching
	 * key.
	 */
	private void extractMessages()
	{
		Intent lInvokingIntent = getIntent();

		String lMsgInit = lInvokingIntent.getStringExtra(MSG_INIT);
		if (null != lMsgInit)
			mMsgInit = lMsgInit;
		String lMsgDetect = lInvokingIntent.getStringExtra(MSG_DETECT);
		if (null != lMsgDetect)
			mMsgDetect = lMsgDetect;
		String lMsgPlaylist = lInvokingIntent.getStringExtra(MSG_PLAYLIST);
		if (null != lMsgPlaylist)
			mMsgPlaylist = lMsgPlaylist;
		String lMsgToken = lInvokingIntent.getStringExtra(MSG_TOKEN);
		if (null != lMsgToken)
			mMsgToken = lMsgToken;
		String lMsgLoBand = lInvokingIntent.getStringExtra(MSG_LO_BAND);
		if (null != lMsgLoBand)
			mMsgLowBand = lMsgLoBand;
		String lMsgHiBand = lInvokingIntent.getStringExtra(MSG_HI_BAND);
		if (null != lMsgHiBand)
			mMsgHiBand = lMsgHiBand;
		String lMsgErrTitle = lInvokingIntent.getStringExtra(MSG_ERROR_TITLE);
		if (null != lMsgErrTitle)
			mMsgErrorTitle = lMsgErrTitle;
		String lMsgErrMsg = lInvokingIntent.getStringExtra(MSG_ERROR_MSG);
		if (null != lMsgErrMsg)
			mMsgError = lMsgErrMsg;
	}

	/**
	 * Marks the last resolved id as viewed, cancels the lookup and stops playback. Setting
	 * mVideoView to null ends the polling loop in run at its next check.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		YouTubeUtility.markVideoAsViewed(this, mVideoId);
		if (mQueryYouTubeTask != null)
		{
			mQueryYouTubeTask.cancel(true);
		}
		if (mVideoView != null)
		{
			mVideoView.stopPlayback();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mQueryYouTubeTask = null;
		mVideoView = null;
	}

	/**
	 * Called on the UI thread from onProgressUpdate with each stage message of the lookup.
	 */
	public void updateProgress(String pProgressMsg)
	{

	}

	/**
	 * Resolves a BaseVideoId to a playable stream Uri in the background, then sets up the VideoView
	 * on the UI thread. isCancelled is checked between steps so that a lookup cancelled by
	 * onDestroy stops before it touches the view.
	 */
	private class QueryYouTubeTask extends
			AsyncTask<BaseVideoId, ProgressUpdateInfo, Uri>
	{
		private boolean mShowedError = false;

		@Override
		protected Uri doInBackground(BaseVideoId... pParams)
		{
			Uri lUri = null;

			if (this.isCancelled())
				return lUri;

			String lYouTubeUrl = null;

			try
			{
				// Do we have WiFi or 3G?
				String lYouTubeFmtQuality = "17";

				String lYouTubeVideoId = null;

				// The detect, playlist, token and band messages are published in that order as the
				// lookup goes through its stages.
				publishProgress(new ProgressUpdateInfo(mMsgDetect));
				WifiManager lWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				TelephonyManager lTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Switches to quality code "18" when Wi-Fi is enabled with a non-zero IP address,
				// or when mobile data is connected over one of the listed network types; any other
				// network keeps "17".
				if ((lWifiManager.isWifiEnabled()
						&& (lWifiManager.getConnectionInfo() != null) && (0 != lWifiManager
						.getConnectionInfo().getIpAddress()))
						|| (((lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
								|| (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA)
								|| (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA)
								|| (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
								|| (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0)
								|| (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A))
								&& (lTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED)))
				{
					lYouTubeFmtQuality = "18";
				}

				// A playlist is resolved to its latest video through YouTubeUtility; a plain
				// VideoId is used as given.
				if (pParams[0] instanceof PlaylistId)
				{
					// Determine the latest item in the playlist.
					publishProgress(new ProgressUpdateInfo(mMsgPlaylist));

					lYouTubeVideoId = (YouTubeUtility
							.queryLatestPlaylistVideo((PlaylistId) pParams[0]));
				}
				else if (pParams[0] instanceof VideoId)
				{
					lYouTubeVideoId = pParams[0].getId();
				}

				// Written from the background thread and read in onDestroy on the UI thread.
				mVideoId = lYouTubeVideoId;

				// Obtain the YouTube token and construct the URL.
				publishProgress(new ProgressUpdateInfo(mMsgToken));

				if (this.isCancelled())
					return lUri;
				lYouTubeUrl = YouTubeUtility.calculateYouTubeUrl(lYouTubeFmtQuality,
						true, lYouTubeVideoId);

				if (this.isCancelled())
					return lUri;

				if (lYouTubeFmtQuality.equals("17"))
				{
					publishProgress(new ProgressUpdateInfo(mMsgLowBand));
				}
				else
				{
					publishProgress(new ProgressUpdateInfo(mMsgHiBand));
				}
			}
			catch (Exception e)
			{
				// Any failure is logged and leaves lYouTubeUrl null, so the task returns null and
				// onPostExecute shows the error dialog.
				Log.e(this.getClass().getSimpleName(),
						"Error occurred while retrieving information from YouTube.", e);
			}
			lUri = lYouTubeUrl != null ? Uri.parse(lYouTubeUrl) : null;

			return lUri;
		}

		@Override
		protected void onPostExecute(Uri pResult)
		{
			super.onPostExecute(pResult);
			try
			{
				if (this.isCancelled())
					return;

				// A null result is turned into an exception so that it goes through the same catch
				// path as a failure while setting up playback.
				if (pResult != null)
				{
					mVideoView.setVideoURI(pResult);
				}
				else
				{
					throw new RuntimeException("Invalid NULL Url.");
				}

				if (this.isCancelled())
					return;

				// Advances through the list automatically, like the right arrow; after the last
				// entry playback just stops.
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer pMp)
					{
						if (!isCancelled() && _videoUrls != null
								&& _videoUrls.length > _selectedVideoIndex + 1)
						{
							showProgressBar(getString(R.string.loading), null);
							setVideoUri(Uri.parse(YTV_PREFIX
									+ _videoUrls[_selectedVideoIndex + 1]));
							_selectedVideoIndex += 1;
							_addingToFavorites = false;
						}
					}
				});

				if (this.isCancelled())
					return;

				mVideoView.setKeepScreenOn(true);

				// When the player is prepared, the footer progress is reset and its maximum is set
				// to the duration in milliseconds, then a new polling thread starts and the
				// previous one is interrupted.
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer pMp)
					{
						if (!isCancelled())
						{
							try
							{
								_videoPlayerFooterView.setProgress(0);
								_videoPlayerFooterView.setMax(mVideoView.getDuration());
							}
							catch (Exception e)
							{

							}

							if (_progressThread != null)
							{
								_progressThread.interrupt();
							}
							_progressThread = new Thread(OpenYouTubePlayerActivity.this);
							_progressThread.start();
						}
					}
				});

				if (this.isCancelled())
					return;
				mVideoView.requestFocus();
				// Called right after setVideoURI; VideoView holds the start request until the
				// player is prepared.
				startVideo();
				hideProgressBar();
			}
			catch (Exception e)
			{
				Log.e(this.getClass().getSimpleName(), "Error playing video!", e);
				if (!mShowedError)
				{
					showErrorAlert();
				}
			}
		}

		/**
		 * The dialog can't be cancelled; its OK button closes the activity. Errors while building
		 * or showing it are only logged.
		 */
		private void showErrorAlert()
		{
			try
			{
				AlertDialog.Builder lBuilder = new AlertDialog.Builder(
						OpenYouTubePlayerActivity.this);
				lBuilder.setTitle(mMsgErrorTitle);
				lBuilder.setCancelable(false);
				lBuilder.setMessage(mMsgError);
				lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface pDialog, int pWhich)
					{
						finish();
					}
				});

				AlertDialog lDialog = lBuilder.create();
				lDialog.show();
			}
			catch (Exception e)
			{
				Log.e(this.getClass().getSimpleName(), "Problem showing error dialog.", e);
			}
		}

		@Override
		protected void onProgressUpdate(ProgressUpdateInfo... pValues)
		{
			super.onProgressUpdate(pValues);
			// Uses only the first value of each update; every publishProgress call in
			// doInBackground passes a single one.
			updateProgress(pValues[0].mMsg);
		}
	}

	/**
	 * Wraps one stage message so that it can pass through publishProgress.
	 */
	private class ProgressUpdateInfo
	{
		public String mMsg;

		public ProgressUpdateInfo(String pMsg)
		{
			mMsg = pMsg;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public void startVideo()
	{
		// Used by the tap handler and after a lookup has set the video URI.
		mVideoView.start();	
	}

	@Override
	protected void onStop()
	{
		// Ends the Flurry timed event named Video Play each time the activity stops.
		FlurryAgent.endTimedEvent("Video Play");

		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Pauses playback and shows the play icon, so the user taps to resume after returning.
		if (mVideoView.isPlaying())
		{
			mVideoView.pause();
			_playIconImageView.setVisibility(View.VISIBLE);
		}

		Intent intent = new Intent();
	}

	@Override
	public void run()
	{
		int currentPos = 0;
		// The duration is read once; when it is 0 or the unknown value -1, the loop never runs.
		// With a 60000 ms video the loop polls every 10 ms until the position reaches 60000.
		int total = mVideoView.getDuration();

		// Poll the playback position and mirror it in the footer progress bar
		while (mVideoView != null && currentPos < total)
		{
			try
			{
				Thread.sleep(10);
				currentPos = mVideoView.getCurrentPosition();
			}
			catch (InterruptedException e)
			{
				// An interrupt or any error reading the position ends the thread; errors while
				// updating the footer are ignored and polling goes on.
				return;
			}
			catch (Exception e)
			{

				return;
			}

			try
			{
				_videoPlayerFooterView.getVideoProgressBar().setProgress(currentPos);
			}
			catch (Exception e)
			{

			}
		}
	}

}
