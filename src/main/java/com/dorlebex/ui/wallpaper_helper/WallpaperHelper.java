/*
 * Fetches a wallpaper from a URL through the Fresco pipeline and saves it as a JPEG in the
 * device's backgrounds folder, named from a SHA-1 of the URL. Progress is reported through
 * WallPaperListener. A second task reads that saved file back, or the URL as a local path, or a
 * bundled default image. It scales the image to the screen size and cross-fades it into an
 * ImageView. The screen-size fields and the latest Fresco data source are shared state; a new
 * download cancels the running task and closes the previous data source before it starts.
 */
package com.dorlebex.ui.wallpaper_helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dorlebex.R;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class WallpaperHelper {
	
	/**
	 * Screen size in pixels, read in the constructor; either task re-reads both when either is
	 * still zero, and all bitmaps are scaled and cropped to them.
	 */
	public int sScreenWidth;
	public int sScreenHeight;
	
	private WallpaperLoaderAsyncTask mWallpaperLoaderAsyncTask;
	private WallpaperDownLoadAsyncTask mWallpaperDownLoadAsyncTask;
	/**
	 * The most recent fetch; subscriber callbacks compare against it so results from a superseded
	 * fetch are dropped.
	 */
	private DataSource<CloseableReference<CloseableImage>> mWallpaperDataSource;
	
	/**
	 * Cross-fade length in milliseconds, passed to TransitionDrawable.startTransition.
	 */
	private final static int WALLPAPAER_TRANSITION_DURATION = 500;
	/**
	 * Lower bound, in milliseconds, on how long the save task runs before reporting, so the
	 * loading state never flashes by.
	 */
	private static final int MINIMUM_WALLPAPAER_LOADING_TIME = 1 * 1000;
	private static final String TAG = WallpaperHelper.class.getSimpleName();
	
	public WallpaperHelper(Context context) {
		sScreenWidth = DeviceUtils.getScreenSize(context, true);
		sScreenHeight = DeviceUtils.getScreenSize(context, false);
	}
	
	/**
	 * Only one download is live at a time: the previous task is cancelled and the previous data
	 * source closed, then the decoded bitmap is handed to the save task on the UI thread.
	 */
	public void downloadWallpaper(final Context context, final String wallpaperUrl, final WallPaperListener wallPaperListener) {
		if (mWallpaperDownLoadAsyncTask != null) {
			mWallpaperDownLoadAsyncTask.cancel(true);
			mWallpaperDownLoadAsyncTask = null;
		} 
		
		if (mWallpaperDataSource != null) {
			mWallpaperDataSource.close();
		}
		ImageRequest imageRequest = ImageRequest.fromUri(wallpaperUrl);
		// The data source is captured in a final local so each callback can tell whether it still
		// belongs to the current request.
		final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
		mWallpaperDataSource = dataSource;
		
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(Bitmap bitmap) {
				// A newer downloadWallpaper call replaced the field, so this result is stale and
				// must not start a save task.
				if (dataSource != mWallpaperDataSource) {
					return;
				}
				// The task gets a copy rather than the pipeline's bitmap, because the pipeline may
				// recycle its own bitmap once this callback returns.
				if (bitmap != null && !bitmap.isRecycled()) {
					mWallpaperDownLoadAsyncTask = new WallpaperDownLoadAsyncTask(context, wallpaperUrl, wallPaperListener);

					// Below API 11 the task gets a copy made with Bitmap.createBitmap; from 11 on
					// it gets a copy made with Bitmap.copy and runs on the shared thread pool
					// rather than the default serial executor.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)  {
						Bitmap copy = Bitmap.createBitmap(bitmap);
						mWallpaperDownLoadAsyncTask.execute(copy);
					} else {
						mWallpaperDownLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap.copy(Bitmap.Config.ARGB_8888, false));
					}
				} else {
					wallPaperListener.onLoadFailed();
				} 
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				// The parameter shadows the captured local, so this compares the failing source
				// itself against the current one.
				if (dataSource == mWallpaperDataSource) {
					wallPaperListener.onLoadFailed();
				}
			}
		}, UiThreadImmediateExecutorService.getInstance());
		
		
	}
	
	/**
	 * Writes the fetched bitmap to the backgrounds folder off the UI thread and reports success,
	 * failure or cancellation to the listener.
	 */
	private class WallpaperDownLoadAsyncTask extends AsyncTask<Bitmap, Void, Boolean> {
		private Context mContext;
		private String mWallpaperUrl;
		/**
		 * Set in onPreExecute and used to work out how long doInBackground still has to sleep.
		 */
		private long mStartTimeInMillisecond;
		private WallPaperListener mWallPaperListener;
		
		public WallpaperDownLoadAsyncTask(Context context, String wallpaperUrl, WallPaperListener wallPaperListener) {
			mContext = context;
			mWallpaperUrl = wallpaperUrl;
			mWallPaperListener = wallPaperListener;

			// Refreshes the outer screen size if the constructor got zero, e.g. when the context
			// had no display metrics yet.
			if (sScreenWidth == 0 || sScreenHeight == 0) {
				int screenWidth = DeviceUtils.getScreenSize(mContext, true);
				int screenHeight = DeviceUtils.getScreenSize(mContext, false);
				
				sScreenWidth = screenWidth;
				sScreenHeight = screenHeight;
			}
		}
		
		@Override
		protected void onPreExecute() {
			mStartTimeInMillisecond = System.currentTimeMillis();
			
			if (mWallPaperListener != null) {
				mWallPaperListener.onLoadStart();
			}
		}
		
		/**
		 * Returns true when the file already exists or was written; a missing folder, a cancel or
		 * a failed write gives false.
		 */
		@Override
		protected Boolean doInBackground(Bitmap... bitmapToSave) {
			boolean success = false;

			if (!isCancelled() && DeviceUtils.getBackgroundsFolderLocationPath() != null) {
				String fileNameSHA1 = EncoderUtils.SHA1(mWallpaperUrl);
				// The same URL always maps to the same file name, so the loader task can find the
				// saved file later without keeping a mapping.
				File wallpaperFile = new File(DeviceUtils.getBackgroundsFolderLocationPath(), "BG_" + fileNameSHA1 + ".jpg");
				// An existing file is treated as success and is not rewritten.
				if (!wallpaperFile.exists()) {

					if (mWallpaperUrl != null && !isCancelled()) {

						Bitmap bitmap = bitmapToSave[0];
						// With no bitmap passed in, the image is fetched again straight from the
						// URL.
						if (bitmap == null) {
							bitmap = BaseConnectionClient.loadImageFromUrl(mWallpaperUrl, 0, 0, "wallpaper");
						}

						if (bitmap != null&&!isCancelled()) {
							FileOutputStream output = null;
							try {
								if (!bitmap.isRecycled()) {
									output = new FileOutputStream(wallpaperFile);
									// Quality 100 keeps the most detail at the cost of a larger
									// file.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
									output.flush();
									success = true;
								} 

							} catch (IOException e1) {
								AppLogger.printErrorLog(TAG, "Error when trying to save wallpaper to file: " + e1.getMessage());
							} finally {
								// The stream is closed even after a failed write, and a failing
								// close is only logged.
								try {
									if (output != null) {
										output.close();
									}
								} catch (Exception e) {
									AppLogger.printErrorLog(TAG, "Error when trying to close output stream: " + e.getMessage());
								}
								
							}
						}
					}
				} else {
					success = true;
				}
			} 
			
			// Keep the loading state visible for at least the minimum loading time
			long sleepTime = MINIMUM_WALLPAPAER_LOADING_TIME - (System.currentTimeMillis() - mStartTimeInMillisecond);

			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					AppLogger.printErrorLog(TAG, "Error when trying to sleep: " + e.getMessage());
				}
			}
			
			return success;
		}

		/**
		 * A cancel wins over the result; success passes null because this task makes no drawable.
		 */
		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (!isCancelled()) {
				if (isSuccess) {
					if (mWallPaperListener != null) {
						mWallPaperListener.onLoadSucceed(null);
					}
				} else {
					if (mWallPaperListener != null) {
						mWallPaperListener.onLoadFailed();
					}
				}
			} else {
				if (mWallPaperListener != null) {
					mWallPaperListener.onLoadCanceled();
				}
			}
		}
	}
	

	/**
	 * Builds a screen-sized drawable on a worker thread and cross-fades it into the weakly held
	 * ImageView.
	 */
	private class WallpaperLoaderAsyncTask extends AsyncTask<Void, Void, Drawable>	{
		private final WeakReference<ImageView> imageViewReference;
		private Context mContext;
		private String mWallpaperUrl;
		private WallPaperListener mWallPaperListener;
		private boolean mIsLoadDefaultIfFaild;

		public WallpaperLoaderAsyncTask(Context context, String wallpaperUrl, ImageView imageView, boolean loadDefaultIfFaild, WallPaperListener wallPaperListener) {
			mContext = context;
			mWallpaperUrl = wallpaperUrl;

			// Use a WeakReference so the view can still be
			// collected if it is destroyed before this task
			// had a chance to load the wallpaper.
			imageViewReference = new WeakReference<ImageView>(imageView);
			mIsLoadDefaultIfFaild = loadDefaultIfFaild;
			mWallPaperListener = wallPaperListener;
			
			if (sScreenWidth == 0 || sScreenHeight == 0) {
				int screenWidth = DeviceUtils.getScreenSize(mContext, true);
				int screenHeight = DeviceUtils.getScreenSize(mContext, false);
				
				sScreenWidth = screenWidth;
				sScreenHeight = screenHeight;
			}
		}

		@Override
		protected void onPreExecute() {
			mWallPaperListener.onLoadStart();
		}
		
		/**
		 * Sources are tried in order: the saved file for this URL, then the URL as a file path,
		 * then the default resource if allowed; null means all failed.
		 */
		@Override
		protected Drawable doInBackground(Void... dummyParam) {
			Drawable drawable = null;
			Bitmap tempBitmap;
			// Try the cached copy in the backgrounds folder first
			if (mWallpaperUrl != null && !isCancelled() && DeviceUtils.getBackgroundsFolderLocationPath() != null) {

				String fileNameSHA1 = EncoderUtils.SHA1(mWallpaperUrl);
				File wallpaperFile = new File(DeviceUtils.getBackgroundsFolderLocationPath(), "BG_" + fileNameSHA1 + ".jpg");
				if (wallpaperFile.exists()) {
					tempBitmap = BitmapUtils.getSampledBitmapFromFile(wallpaperFile.getAbsolutePath(), sScreenWidth, sScreenHeight);

					if (tempBitmap != null) {
						// extractThumbnail center-crops and scales to exactly the screen size, so
						// the drawable always matches the screen dimensions.
						Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, sScreenWidth, sScreenHeight);
						drawable = new BitmapDrawable(mContext.getResources(), extractedBitmap);
					}
				}
			}

			// Otherwise treat the url as a local file path
			if (mWallpaperUrl != null && drawable == null) {
				File wallpaperFile = new File(mWallpaperUrl);
				if (wallpaperFile.exists()) {
					tempBitmap = BitmapUtils.getSampledBitmapFromFile(wallpaperFile.getAbsolutePath(), sScreenWidth, sScreenHeight);

					if (tempBitmap != null) {
						Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, sScreenWidth, sScreenHeight);
						drawable = new BitmapDrawable(mContext.getResources(), extractedBitmap);
					}
				} 
			}
			
			// The default image is used only when the caller asked for it; otherwise a null result
			// goes to onLoadFailed.
			if (drawable == null && mIsLoadDefaultIfFaild) {
				int drawableResourceID = getDefaultWallpaper();
				tempBitmap = BitmapUtils.getSampledBitmapFromResources(mContext.getResources(), drawableResourceID, sScreenWidth, sScreenHeight);

				if (tempBitmap != null) {
					Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, sScreenWidth, sScreenHeight);
					drawable = new BitmapDrawable(mContext.getResources(), extractedBitmap);
				}
			}
			
			return drawable;
		}

		/**
		 * Looks up the string resource by name at run time, so builds without it fall back to the
		 * portrait default; a lookup that throws is ignored the same way.
		 */
		private int getDefaultWallpaper() {
			// Load default image based on distribution key
			String distributionKey = "";

			try {
				int distributionKeyStringResId = mContext.getResources().getIdentifier("PROPERTY_APPLICATION_REFFERAL", "string", mContext.getPackageName());

				if (distributionKeyStringResId != 0) {
					distributionKey = mContext.getString(distributionKeyStringResId);
				}
			} catch (Exception ignored) {
			}

			// Only an exact match picks the alternate drawable; an empty or other key gives the
			// standard one.
			if (distributionKey.equals("ANDROID_V4_TABLET_EXPRESS_PRO")) {
				return R.drawable.default_app_background_portrait_dragon;
			} else {
				return R.drawable.default_app_background_portrait;
			}
		}

		/**
		 * Runs on the main thread and applies the loaded wallpaper to the view.
		 * The view is held by a weak reference, so if it is gone by now
		 * nothing is applied.
		 */
		@Override
		protected void onPostExecute(Drawable newDrawable) {
			if (!isCancelled()) {
				if (newDrawable != null) {
					if (mWallPaperListener != null) {
						setWallpaper(mContext, imageViewReference, newDrawable);
						mWallPaperListener.onLoadSucceed(newDrawable);
					}
				} else {
					if (mWallPaperListener != null) {
						mWallPaperListener.onLoadFailed();
					}
				}
			} else {
				if (mWallPaperListener != null) {
					mWallPaperListener.onLoadCanceled();
				}
			}
		}
	}
	
	/**
	 * Does nothing if the view was already collected; otherwise the view's current image becomes
	 * the first layer and the new drawable fades in over it.
	 */
	@SuppressWarnings("deprecation")
	private void setWallpaper(Context context, WeakReference<ImageView> wallpaperImageViewReference, Drawable newWallpaperToLoad) {
		if (wallpaperImageViewReference != null && wallpaperImageViewReference.get() != null) {
			Drawable currentWallpaper = wallpaperImageViewReference.get().getDrawable();

			// With no current drawable, transition from transparent
			if (currentWallpaper == null) {
				// A transparent layer gives the new image a plain fade-in.
				currentWallpaper = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
			} else if (currentWallpaper instanceof TransitionDrawable) {
				// If there is an active transition, reuse its second frame for the new transition. 
				Bitmap tempBitmap = ThumbnailUtils.extractThumbnail(((BitmapDrawable) ((TransitionDrawable) currentWallpaper).getDrawable(1)).getBitmap(), sScreenWidth, sScreenHeight);
				// Replace drawable object
				currentWallpaper = new BitmapDrawable(context.getResources(), tempBitmap);
			}

			// Layer 0 is shown first and layer 1 is faded in, so nesting is avoided by flattening
			// an earlier transition to its layer 1 above.
			Drawable[] layers = new Drawable[] { currentWallpaper, newWallpaperToLoad };
			TransitionDrawable transition = new TransitionDrawable(layers);

			wallpaperImageViewReference.get().setImageDrawable(transition);			
			
			// Starts the fade right after the drawable is set, lasting
			// WALLPAPAER_TRANSITION_DURATION (500 ms).
			transition.startTransition(WallpaperHelper.WALLPAPAER_TRANSITION_DURATION);
		} 
	}
	
	/**
	 * Callbacks arrive on the UI thread: onLoadStart from onPreExecute, then one of the other
	 * three from onPostExecute or the Fresco failure path.
	 */
	public interface WallPaperListener {
		public void onLoadStart();
		public void onLoadSucceed(Drawable result);
		public void onLoadFailed();
		public void onLoadCanceled();
	}

}
