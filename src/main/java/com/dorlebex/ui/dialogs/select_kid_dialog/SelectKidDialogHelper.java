/*
 * Loads and stores kid avatar images as PNG files named by kid ID, off the UI thread through
 * AsyncTask. loadKidAvatar first tries the app-private avatar directory. If nothing can be decoded
 * there, it fetches the image from the kid's avatar URL and caches it back into that same
 * directory. saveKidAvatar writes a given bitmap into the app's external files avatar directory
 * instead, and reports the resulting absolute path. Both tasks call the listener's start method on
 * the UI thread; only the save path calls the finished method.
 */
package com.dorlebex.ui.dialogs.select_kid_dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SelectKidDialogHelper
{
	
	
	
	/**************************************************************************************
	 *                                       - Consts -                                   *
	 **************************************************************************************/
	
	private static final String TAG = SelectKidDialogHelper.class.getSimpleName();
	
	/**
	 * Used both as a getDir name (app-private) and as a getExternalFilesDir type, so the two save
	 * paths write to different places.
	 */
	private static final String AVATAR_FOLDER_NAME = "AVATAR_FOLDER_NAME";
	
	/**
	 * Appended to the kid ID to form the file name. For kid ID "k1", the file is "k1.png".
	 */
	private static final String AVATAR_SUFFIX = ".png";
	
	
	
	/**************************************************************************************
	 *                                    - Interfaces -                                  *
	 **************************************************************************************/
	
	public interface LoadKidAvatarListener
	{
		public void onLoadKidAvatarStart();
		public void onLoadKidAvatarFinished(String imageLocalURI);
	}
	
	
	
	
	/**************************************************************************************
	 *                                    - Public Methods -                              *
	 **************************************************************************************/
	
	public static void loadKidAvatar(final Context context, final KidData aKidData, final LoadKidAvatarListener loadKidAvatarListener)
	{
		// The bitmap result is not passed anywhere: onPostExecute is empty. A call only fills the
		// private disk cache and tells the listener when a network fetch starts.
		AsyncTask<Void, Void, Bitmap> loadKidAvatarTask = new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				File directory = context.getDir(AVATAR_FOLDER_NAME, Context.MODE_PRIVATE);
				
				Bitmap avatarBitmap = null;
				
				try
				{
					File file = new File(directory, aKidData.getKidID().concat(AVATAR_SUFFIX));
					
					// A missing file simply leaves avatarBitmap null. Any read exception is logged
					// and also leads to the network fallback below.
					if (file.exists())
					{
						FileInputStream fileInputStream = new FileInputStream(file);
						avatarBitmap = BitmapFactory.decodeStream(fileInputStream);
						fileInputStream.close();
					}
				}
				catch (Exception e)
				{
					AppLogger.printErrorLog(TAG, "Error when trying to read image from disk: " + e.getMessage());
				}
				
				if (avatarBitmap == null)
				{
					// publishProgress with no values makes onProgressUpdate run on the UI thread,
					// signalling that a download is beginning.
					publishProgress();
					
					try
					{
						// The two zero arguments are passed through unchanged to the image loader.
						avatarBitmap = BaseConnectionClient.loadImageFromUrl(aKidData.getKidAvatarURL(), 0, 0, "selectKid");
						
						if (avatarBitmap != null)
						{
							// Only a successfully fetched bitmap is cached, so a failed download
							// leaves no file behind.
							saveKidAvatarToSD(context, aKidData, avatarBitmap);
						}
					}
					catch (Exception e)
					{
						AppLogger.printErrorLog(TAG, "Error when trying to save kid avatar to disk: " + e.getMessage());
					}
				}
				
				return avatarBitmap;
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				if (loadKidAvatarListener != null)
				{
					loadKidAvatarListener.onLoadKidAvatarStart();
				}
			}

			@Override
			protected void onPostExecute(Bitmap result)
			{
			}
		};
		
		// executeOnExecutor exists only from Honeycomb on. Older devices fall back to execute(),
		// and newer ones use the shared thread pool so avatar loads can run in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			loadKidAvatarTask.execute();
		}
		else
		{
			loadKidAvatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Returns the absolute path of the written PNG. It returns null when the bitmap is null or any
	 * step throws, and the exception is logged rather than rethrown.
	 */
	private static String saveKidAvatarToSDWithUri(Context context, KidData aKidData, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			try
			{
				File directory = context.getExternalFilesDir(AVATAR_FOLDER_NAME);
				File file = new File(directory, aKidData.getKidID().concat(AVATAR_SUFFIX));
				
				// An existing file for this kid is deleted and the File rebuilt, so the new PNG
				// replaces the old one.
				if (file.exists())
				{
					file.delete();
					file = new File(directory, aKidData.getKidID().concat(AVATAR_SUFFIX));
				}
				
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try
				{
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
				finally
				{
					// The stream is closed in finally so a failed compress or flush does not leave
					// the file handle open.
					fileOutputStream.close();
				}
				
				return file.getAbsolutePath();
			}
			catch (Exception e)
			{
				AppLogger.printErrorLog(TAG, "Error when trying to save kid avatar to file system: " + e.getMessage());
			}
		}

		return null;
	}
	
	/**
	 * The listener gets onLoadKidAvatarStart before the work starts. It then gets
	 * onLoadKidAvatarFinished with the saved path, or with null if saving failed.
	 */
	public static void saveKidAvatar(final Context context, final KidData aKidData, final Bitmap bitmap, final LoadKidAvatarListener loadKidAvatarListener)
	{
		AsyncTask<Bitmap, Void, String> saveKidAvatarTask = new AsyncTask<Bitmap, Void, String>()
		{
			@Override
			protected void onPreExecute()
			{
				if (loadKidAvatarListener != null)
				{
					loadKidAvatarListener.onLoadKidAvatarStart();
				}
			}
			
			@Override
			protected String doInBackground(Bitmap... bitmaps)
			{
				// Only the first bitmap passed to execute is used; both launch branches below pass
				// exactly one.
				Bitmap localBitmap = bitmaps[0];
				return saveKidAvatarToSDWithUri(context, aKidData, localBitmap);
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if (loadKidAvatarListener != null)
				{
					loadKidAvatarListener.onLoadKidAvatarFinished(result);
				}
			}
		};
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			saveKidAvatarTask.execute(bitmap);
		}
		else
		{
			saveKidAvatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
		}
	}

	/**
	 * The same write as saveKidAvatarToSDWithUri, but into the private directory that
	 * loadKidAvatar reads. Errors are only logged and no path is returned.
	 */
	private static void saveKidAvatarToSD(Context context, KidData aKidData, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			try
			{
				File directory = context.getDir(AVATAR_FOLDER_NAME, Context.MODE_PRIVATE);
				File file = new File(directory, aKidData.getKidID().concat(AVATAR_SUFFIX));
				
				if (file.exists())
				{
					file.delete();
					file = new File(directory, aKidData.getKidID().concat(AVATAR_SUFFIX));
				}
				
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
				finally
				{
					fileOutputStream.close();
				}
			}
			catch (Exception e)
			{
				AppLogger.printErrorLog(TAG, "Error when trying to save kid avatar to file system: " + e.getMessage());
			}
		}
	}
	
}
