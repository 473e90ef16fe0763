/*
 * Downloads an APK from a URL on a background thread and then opens the system package installer
 * on it. processApk returns at once with an ApkFileTransferData that the worker updates with
 * status, percentage and byte count while callers poll it. Only the thread stored in
 * _downloadThread counts as current: starting a new download interrupts the old one, and the old
 * thread stops at its next isDownloadStopped check without further reports. Static helpers delete
 * .apk files from the download location.
 */
package com.dorlebex.logic.sites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import com.dorlebex.R;
import com.dorlebex.communication.file.FileRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class DownloadApk
{
	public static final String TAG = DownloadApk.class.getName();
	private String _apkName;
	private String _url;
	private Context _context;
	private String _pathToFileApk;
	/**
	 * Volatile because the caller's thread replaces it while the worker reads it in
	 * isDownloadStopped.
	 */
	private volatile Thread _downloadThread;
	private IOnAppInstallFinishListener _onAppInstallFinishListener;

	public static final String DOWNLOAD_PATH = "/download";
	private static String APK_EXTENSION = ".apk";


	private static final String INTENT_TYPE_APP_STRING = "application/vnd.android.package-archive";
	ApkFileTransferData _apkFileTransferData;

	/**
	 * Upper bound on how long processApk waits for an interrupted worker; that worker may still be
	 * running afterwards.
	 */
	private static final long MILLISECS_TO_WAIT_WHILE_INTERRUPTING_OLD_THREAD = 300;

	public DownloadApk(Context context, String url, String appName)
	{
		_context = context;
		_apkName = appName;
		_url = url;
	}

	public ApkFileTransferData processApk()
	{
		// Each call publishes a fresh status object, so a caller holding an earlier one stops
		// seeing updates from this point.
		_apkFileTransferData = new ApkFileTransferData();

		if (_downloadThread != null && _downloadThread.isAlive())
		{
			_downloadThread.interrupt();

			try
			{
				_downloadThread.join(MILLISECS_TO_WAIT_WHILE_INTERRUPTING_OLD_THREAD);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// The thread is stored before start, so when run begins isDownloadStopped already sees it
		// as current.
		_downloadThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Always downloads to and installs from internal storage.
					boolean downloadedSuccessfuly = downloadApp(true);

					// A replaced or interrupted worker skips both the install and the final
					// report.
					if (!isDownloadStopped())
					{
						if (downloadedSuccessfuly)
						{
							installApp(true);
						}

						if (_apkFileTransferData != null)
						{
							_apkFileTransferData.reportFinished();
						}
					}
				} catch (Exception e)
				{
					// Any unchecked exception in download or install ends as FAILED with a fixed
					// message.
					_apkFileTransferData.reportFailure();
					_apkFileTransferData._errorMsg = "Error! process interrupted";
				}
			}
		}, ("File Thread"));

		_downloadThread.start();

		return _apkFileTransferData;
	}

	private boolean downloadApp(boolean downloadToInternalMemory)
	{
		_apkFileTransferData.reportDownloading();
		File root;

		// The flag chooses between the external storage root and the app's private files
		// directory.
		if (!downloadToInternalMemory)
		{
			root = Environment.getExternalStorageDirectory();
		} else
		{

			root = _context.getFilesDir();
		}

		InputStream inputstream;

		FileRequest apkRequest;

		// Fails before any network request when the chosen root is not writable.
		if (!root.canWrite())
		{
			_apkFileTransferData.reportFailedDownloading();
			Resources resources = _context.getResources();
			String message = resources.getString(R.string.error_downloading_can_t_write_to_external_storage_directory);
			_apkFileTransferData.setErrorMessage(message);

			return false;
		}

		try
		{
			apkRequest = new FileRequest(_url);
			inputstream = apkRequest.getResponse(null);
		} catch (MalformedURLException e)
		{
			_apkFileTransferData.reportFailedDownloading();
			Resources resources = _context.getResources();
			String message = resources.getString(R.string.error_downloading_malformed_url_to_download);
			_apkFileTransferData.setErrorMessage(message);

			return false;
		} catch (IOException e)
		{
			// An I/O error while connecting reports the same message as a malformed URL.
			_apkFileTransferData.reportFailedDownloading();
			Resources resources = _context.getResources();
			String message = resources.getString(R.string.error_downloading_malformed_url_to_download);
			_apkFileTransferData.setErrorMessage(message);

			return false;
		}

		FileOutputStream fileToWrite = null;

		try
		{
			// The download subdirectory is created if missing; the mkdir result is not checked,
			// and the internal branch below writes to the files directory itself, not to this
			// subdirectory.
			File newFile = new File(root.getCanonicalPath() + DOWNLOAD_PATH);

			if (!(newFile.exists() && newFile.isDirectory()))
			{
				File newDirectory = new File(root.getCanonicalPath() + DOWNLOAD_PATH);
				newDirectory.mkdir();
			}

			if (!downloadToInternalMemory)
			{
				_pathToFileApk = root.getCanonicalPath() + DOWNLOAD_PATH + File.separator + _apkName;
				fileToWrite = new FileOutputStream(_pathToFileApk);
			} else
			{
				// The package installer has to be able to read the file
				fileToWrite = _context.openFileOutput(_apkName, Context.MODE_WORLD_READABLE);
			}

			int filedownloadLengthLength;
			int totalbytesRead = 0;
			int bufferSize = 2048;
			byte[] buffer = new byte[bufferSize];
			// Example: with 4096 expected bytes, one 2048-byte read gives 50 percent; a length of
			// 0 makes the quotient infinite, which the int cast turns into Integer.MAX_VALUE.
			int downloadLength = apkRequest.getLengthOfFile();
			int totalReadPercentage;

			// Stops when the stream ends or the download thread is interrupted or replaced
			for (;;)
			{
				// The stop check comes after the read, so a stopped worker may read one more chunk
				// but does not write it.
				if ((filedownloadLengthLength = inputstream.read(buffer)) >= 0 && !isDownloadStopped())
				{
					totalbytesRead += filedownloadLengthLength;
					totalReadPercentage = (int) (((double) totalbytesRead / (double) downloadLength) * 100);
					_apkFileTransferData.setTransferPercentageCompleted(totalReadPercentage);
					_apkFileTransferData.setTotalBytesTransfered(totalbytesRead);

					fileToWrite.write(buffer, 0, filedownloadLengthLength);
				} else
				{
					break;
				}
			}

			// Closed here so the file is complete before returning; closeQuietly in finally closes
			// it again, which has no effect on a closed stream.
			fileToWrite.close();

			// A stopped download returns false without changing the status and leaves the partial
			// file in place.
			if (isDownloadStopped())
			{
				return false;
			}
		} catch (IOException e)
		{
			_apkFileTransferData.reportFailedDownloading();
			Resources resources = _context.getResources();
			String message = resources.getString(R.string.error_downloading_unable_to_download_apk_to_sdcard);
			_apkFileTransferData.setErrorMessage(message);

			return false;
		} finally
		{
			closeQuietly(fileToWrite);
			closeQuietly(inputstream);
		}

		_apkFileTransferData.reportFinishedDownloading();
		return true;
	}

	/**
	 * Builds the path as root plus file name, which matches where openFileOutput wrote the
	 * internal download.
	 */
	private void installApp(boolean installToInternalMemory)
	{
		try
		{
			_apkFileTransferData.reportInstalling();
			Intent installationIntent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a context that is not an activity requires this flag.
			installationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String pathToFileApk;
			File root;
			if (!installToInternalMemory)
			{
				root = Environment.getExternalStorageDirectory();
				pathToFileApk = root.getCanonicalPath() + File.separator + _apkName;
			} else
			{
				root = _context.getFilesDir();
				pathToFileApk = root.getCanonicalPath() + File.separator + _apkName;
			}
			installationIntent.setDataAndType(Uri.fromFile(new File(pathToFileApk)), INTENT_TYPE_APP_STRING);
			
			// The listener hears of the path before the installer is launched, not after the
			// install ends.
			if(_onAppInstallFinishListener != null)
			{
				_onAppInstallFinishListener.onAppInstallFinish(pathToFileApk);
			}
			
			_context.startActivity(installationIntent);

			// startActivity returns without waiting, so FINISHED only means the installer was
			// opened.
			_apkFileTransferData.reportFinishedInstalling();
		} catch (Exception e)
		{
			e.printStackTrace();
			_apkFileTransferData.reportFailedInstalling();
		}
	}

	/**
	 * External deletion looks in the download subdirectory, internal deletion in the files
	 * directory itself, matching where downloadApp writes in each mode; any exception gives false.
	 */
	public static boolean deleteAllInstalledApks(Context context, boolean deleteFromInternalMemory)
	{
		try
		{
			String pathToFileApk;
			File root;
			if (!deleteFromInternalMemory)
			{
				root = Environment.getExternalStorageDirectory();
				pathToFileApk = root.getCanonicalPath() + DOWNLOAD_PATH + File.separator;
			} else
			{
				root = context.getFilesDir();
				pathToFileApk = root.getCanonicalPath() + File.separator;
			}

			return clearFolderFromApks(pathToFileApk);
		} catch (Exception e)
		{
			e.printStackTrace();

			try
			{
				return false;
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Only names ending in ".apk" (case-sensitive) are deleted. A missing folder makes listFiles
	 * return null, whose length access throws and yields false; true means the folder was listed,
	 * since each delete result is ignored.
	 */
	public static boolean clearFolderFromApks(String strFolder)
	{
		try
		{
			File fLogDir = new File(strFolder);
			File[] fLogs = fLogDir.listFiles(new FilenameFilter()
			{

				public boolean accept(File fDir, String strName)
				{
					return strName.endsWith(APK_EXTENSION);
				}
			});

			int filelogLength = fLogs.length;
			for (int i = 0; i < filelogLength; i++)
			{
				File fLog = new File(fLogs[i].getAbsolutePath());

				fLog.delete();
			}

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();

			try
			{
				return false;
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return false;
	}

	public void setOnAppInstallFinishListener(IOnAppInstallFinishListener onAppInstallFinishListener) {
		_onAppInstallFinishListener = onAppInstallFinishListener;
	}
	
	/**
	 * Called on the worker: true once processApk has stored a newer thread or this thread was
	 * interrupted.
	 */
	private boolean isDownloadStopped()
	{
		return _downloadThread != Thread.currentThread() || Thread.currentThread().isInterrupted();
	}

	private static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the interrupt flag only; the worker notices it between reads, and the partial file
	 * stays.
	 */
	public void interruptDownloading()
	{
		if (_downloadThread != null && _downloadThread.isAlive())
		{
			_downloadThread.interrupt();
		}
	}

	/**
	 * Status shared between the worker, which writes it through the private report methods, and
	 * callers, which read it through the public getters.
	 */
	public static class ApkFileTransferData
	{
		public static enum Status
		{
			NOT_STARTED,
			DOWNLOADING,
			INSTALLING,
			FINISHED,
			FAILED_DOWNLOADING,
			FAILED_INSTALLING,
			FAILED
		}

		private Status _status;
		private int _transferPercentageCompleted;
		private int _totalBytesDownloaded;
		private String _errorMsg;

		public ApkFileTransferData()
		{
			_transferPercentageCompleted = 0;
			_totalBytesDownloaded = 0;
			_status = Status.NOT_STARTED;
		}

		private void setTotalBytesTransfered(int totalBytesTransfered)
		{
			_totalBytesDownloaded = totalBytesTransfered;
		}

		/**
		 * The compound assignment truncates the double sum back to int.
		 */
		private void increaseTotalBytesTransfered(double totalBytesTransferedIncrease)
		{
			_totalBytesDownloaded += totalBytesTransferedIncrease;
		}

		private void setTransferPercentageCompleted(int transferPercentageCompleted)
		{
			_transferPercentageCompleted = transferPercentageCompleted;
		}

		public void setErrorMessage(String errorMessage)
		{
			_errorMsg = errorMessage;
		}

		/**
		 * Download success moves straight to INSTALLING, since installApp follows immediately.
		 */
		private void reportFinishedDownloading()
		{
			_status = Status.INSTALLING;
		}

		private void reportFinishedInstalling()
		{
			_status = Status.FINISHED;

		}
		private void reportFailedDownloading()
		{
			_status = Status.FAILED_DOWNLOADING;
		}

		private void reportFailedInstalling()
		{
			_status = Status.FAILED_INSTALLING;
		}

		private void reportFailure()
		{
			_status = Status.FAILED;
		}

		private void reportDownloading()
		{
			_status = Status.DOWNLOADING;
		}

		private void reportInstalling()
		{
			_status = Status.INSTALLING;
		}
		
		private void reportFinished() {
			_status = Status.FINISHED;
		}

		public boolean isDownloading()
		{
			return _status == Status.DOWNLOADING;
		}
		
		public boolean isInstalling()
		{
			return _status == Status.INSTALLING;
		}

		/**
		 * True for any of the three failure statuses.
		 */
		public boolean isFailed()
		{
			return _status == Status.FAILED_DOWNLOADING || _status == Status.FAILED_INSTALLING || _status == Status.FAILED;
		}
		
		public boolean isFailedDownloading()
		{
			return _status == Status.FAILED_DOWNLOADING;
		}

		public boolean isFailedInstalling()
		{
			return _status == Status.FAILED_INSTALLING;
		}

		public boolean isFinished() {
			return _status == Status.FINISHED;
		}
		
		public int getTransferPercentageCompleted()
		{
			return _transferPercentageCompleted;
		}

		public int getTotalBytesDownloaded()
		{
			return _totalBytesDownloaded;
		}

		public String getErrorMessage()
		{
			return _errorMsg;
		}


	}
}
