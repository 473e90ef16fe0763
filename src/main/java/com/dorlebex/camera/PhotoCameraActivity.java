/*
 * Builds the camera screen in code: a full-screen preview surface, an overlay image view and a
 * bottom row of two buttons. The camera is opened in onResume and released in onPause. The preview
 * starts only once both the camera and the surface exist, whichever comes second. A shot goes from
 * takePicture to onPictureData, which either writes into the caller's URI and finishes, or saves a
 * file named by the time of the shot and restarts the preview.
 */
package com.dorlebex.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own camera screen. Started with ACTION_IMAGE_CAPTURE and EXTRA_OUTPUT it writes one
 * JPEG into that URI and returns RESULT_OK; started without an output it keeps taking pictures
 * into the active kid's images folder, and its preview button shows the last one. The extra
 * HIDE_PREVIEW_BUTTON_KEY hides that button.
 */
public class PhotoCameraActivity extends Activity implements SurfaceHolder.Callback
{
	private static final String TAG = PhotoCameraActivity.class.getSimpleName();
	/**
	 * When this boolean extra is true the preview button is GONE; it defaults to false.
	 */
	public static final String HIDE_PREVIEW_BUTTON_KEY = "HIDE_PREVIEW_BUTTON_KEY";

	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Null when the caller gave no EXTRA_OUTPUT, and that decides which branch onPictureData
	 * takes.
	 */
	private Uri mOutputUri;
	private Button mCaptureButton;
	private Button mPreviewButton;
	private ImageView mPreviewImageView;
	/**
	 * Set only after a successful save in the folder mode; while it is null, showLastPicture does
	 * nothing.
	 */
	private File mLastPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOutputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		boolean hidePreviewButton = intent.getBooleanExtra(HIDE_PREVIEW_BUTTON_KEY, false);

		FrameLayout root = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mPreviewImageView = new ImageView(this);
		// The overlay starts hidden; a tap on it hides it again and uncovers the live preview.
		mPreviewImageView.setVisibility(View.GONE);
		mPreviewImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.setVisibility(View.GONE);
			}
		});
		root.addView(mPreviewImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout buttons = new LinearLayout(this);
		mCaptureButton = new Button(this);
		mCaptureButton.setText("Take picture");
		mCaptureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				takePicture();
			}
		});
		buttons.addView(mCaptureButton);
		mPreviewButton = new Button(this);
		mPreviewButton.setText("Last picture");
		mPreviewButton.setVisibility(hidePreviewButton ? View.GONE : View.VISIBLE);
		// Disabled until a picture has been saved, since before that there is nothing to show.
		mPreviewButton.setEnabled(false);
		mPreviewButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLastPicture();
			}
		});
		buttons.addView(mPreviewButton);
		// Added last, so the button row is drawn above the preview and the overlay, at the bottom
		// centre.
		root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		setContentView(root);
		mSurfaceHolder = surfaceView.getHolder();
		// The surface callbacks also call startPreview, because the surface may become ready
		// before or after onResume opens the camera.
		mSurfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Camera.open() gives the first back-facing camera, returns null when there is none,
			// and throws when the camera can't be opened.
			mCamera = Camera.open();
		}
		catch (RuntimeException e)
		{
			AppLogger.printErrorLog(TAG, "Unable to open the camera: " + e.getMessage());
		}
		// A thrown open and a null result both end here; finishing with RESULT_CANCELED still
		// gives a waiting caller an answer.
		if (mCamera == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		startPreview();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mCamera != null)
		{
			// Releasing here lets other apps use the camera while this screen is paused; onResume
			// opens it again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview()
	{
		// Returns quietly until both the camera and the surface exist, so whichever of onResume
		// and surfaceCreated comes second starts the preview.
		if (mCamera == null || mSurfaceHolder.getSurface() == null)
		{
			return;
		}
		try
		{
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			// Re-enables the button that takePicture disabled, once the preview runs again.
			mCaptureButton.setEnabled(true);
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Unable to start the preview: " + e.getMessage());
		}
	}

	private void takePicture()
	{
		if (mCamera == null)
		{
			return;
		}
		// Stays disabled until startPreview succeeds again, so a second tap can't start a capture
		// while one is running.
		mCaptureButton.setEnabled(false);
		// Only the JPEG callback is given; the shutter and raw callbacks are null. The camera
		// stops its preview after a capture, so the preview has to be started again.
		mCamera.takePicture(null, null, new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				onPictureData(data);
			}
		});
	}

	/** Writes the JPEG; returns it to the caller when an output was asked for, else keeps shooting. */
	void onPictureData(byte[] jpeg)
	{
		if (mOutputUri != null)
		{
			try
			{
				OutputStream out = getContentResolver().openOutputStream(mOutputUri);
				try
				{
					out.write(jpeg);
				}
				finally
				{
					out.close();
				}
				// The result carries the same URI the caller passed in.
				setResult(RESULT_OK, new Intent().setData(mOutputUri));
			}
			catch (Exception e)
			{
				AppLogger.printErrorLog(TAG, "Unable to write the picture: " + e.getMessage());
				setResult(RESULT_CANCELED);
			}
			// Finishes after both success and failure, so exactly one picture is taken in this
			// mode.
			finish();
			return;
		}

		// the active kid's images folder, named as the kid's image gallery reads it
		DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
		// The path is external storage, then the images root folder, then the kid's name, a space,
		// the kid ID and the suffix. For example, name "Kid" with ID "7" gives "Kid 7" followed by
		// the suffix.
		File folder = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.DORLEBEX_IMAGES_ROOT_FOLDER)),
				session.getKidData().getKidName() + " " + session.getActiveKidID() + getString(R.string.DORLEBEX_KID_IMAGES_FOLDER_SUFFIX));
		// The result of mkdirs isn't checked; if the folder is missing, the FileOutputStream below
		// throws and the error is logged.
		folder.mkdirs();
		// Year, month and day, an underscore, then hour, minute and second. Locale.US keeps the
		// digits ASCII.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File picture = new File(folder, name + ".jpg");
		// a second picture within the same second gets a name of its own
		for (int i = 2; picture.exists(); i++)
		{
			// If "name.jpg" exists, "name-2.jpg" is tried, then "name-3.jpg", until a free name is
			// found.
			picture = new File(folder, name + "-" + i + ".jpg");
		}
		try
		{
			FileOutputStream out = new FileOutputStream(picture);
			try
			{
				out.write(jpeg);
			}
			finally
			{
				out.close();
			}
			mLastPicture = picture;
			mPreviewButton.setEnabled(true);
			// The activity stays open, so each new save replaces the result that is delivered when
			// the user leaves.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Unable to save the picture: " + e.getMessage());
		}
		// Runs after success and failure alike, restarting the preview and re-enabling the capture
		// button.
		startPreview();
	}

	private void showLastPicture()
	{
		if (mLastPicture != null)
		{
			// Decodes the whole saved file into a bitmap for the overlay.
			mPreviewImageView.setImageBitmap(BitmapFactory.decodeFile(mLastPicture.getAbsolutePath()));
			mPreviewImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (mCamera != null)
		{
			// Stopped first so that startPreview can attach the display again for the new surface
			// size.
			mCamera.stopPreview();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mCamera != null)
		{
			// Only the preview stops here; the camera stays open until onPause.
			mCamera.stopPreview();
		}
	}
}
