/*
 * Completes a kid account: it shows the new kid's name and a gender-based default avatar, and lets
 * the user replace the avatar with a camera shot or a gallery image. The picker dialog starts the
 * chosen app with a request code, and onActivityResult turns the returned picture into a scaled
 * bitmap. That bitmap is kept in _avatarImage and shown in rounded form. The complete and
 * save-and-add buttons both run saveKidData on a background thread, which uploads and stores that
 * bitmap. Afterwards, complete moves on to the desktop or welcome screen and finishes this
 * activity, while save-and-add opens CreateKidActivity. onResume and onStop open and close a timed
 * analytics event.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.ui.dialogs.ChooseOptionDialog;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.HashMap;
import java.util.List;

public class CompleteRegistrationActivity extends BaseActivity {

	private static final String TAG = CompleteRegistrationActivity.class.getName();

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a gallery result.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;
	private static final int SELECT_PICTURE = 1;

	private String _userId;
	private String _kidId;
	private String _kidName;
	private boolean _isMale;
	/**
	 * Starting limit only; onCreate replaces it with the max_kid_name_characters integer resource
	 * before the name is trimmed.
	 */
	private int _maxKidNameCharacters = 40;

	/**
	 * Unrounded avatar chosen by the user; null until a picture comes back, in which case
	 * saveKidData uploads nothing.
	 */
	private Bitmap _avatarImage;
	private ImageView _kidImageView;
	/**
	 * Set while the complete task runs, so repeated taps start no second save.
	 */
	private boolean _onCompleteButtonClicked;
	private static final int AVATAR_IMAGE_ROUND = 5;
	private TextView _saveAndAddNewKidTextView;
	/**
	 * Read from the extras; selects DesktopActivity over WelcomeActivity after completion.
	 */
	private boolean _returnToDesktop = false;

	private static final int SMALL_AVATAR_IMAGE_WIDTH = 52;
	private static final int SMALL_AVATAR_IMAGE_HEIGHT = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.create_kid_account_complite_layout);

		// Setting Orientation
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// on a normal size screen device ...
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Every screen size except normal, small, large and extra-large alike, gets landscape.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		_maxKidNameCharacters = getResources().getInteger(R.integer.max_kid_name_characters);
		// get the new user details
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_userId = extras.getString("user_id_extra");
			_kidId = extras.getString("kid_id_extra");
			_kidName = extras.getString("kid_name_extra");
			_isMale = extras.getBoolean("kid_gender_extra");
			_returnToDesktop = extras.getBoolean("back_to_desktop_activity_extra");
		}

		// set the kid's name
		if (_kidName != null) {
			// Names longer than the limit are cut to the first limit characters; for example, with
			// a limit of 40 a 45-character name keeps characters 0 to 39. A missing name becomes
			// empty, so the format below never receives null.
			if (_kidName.length() > _maxKidNameCharacters)
				_kidName = _kidName.substring(0, _maxKidNameCharacters);
		} else {
			_kidName = "";
		}
		TextView kidNameTextView = (TextView) findViewById(R.id.account_complite_name_text_view);
		kidNameTextView.setText(String.format(getString(R.string.name_account_created), _kidName));

		// Setting default avatar according to user's gender
		_kidImageView = (ImageView) findViewById(R.id.account_complite_kid_image_image_view);
		if (_isMale)
			_kidImageView.setImageDrawable(getResources().getDrawable(R.drawable.select_avatar_male));
		else
			_kidImageView.setImageDrawable(getResources().getDrawable(R.drawable.select_avatar_female));

		findViewById(R.id.account_complite_camera_container).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                DorlebexApplication.global().getTracker().trackEvent("changed_avatar");

				String[] opsChars = new String[2];
				opsChars[0] = getResources().getString(R.string.camera);
				opsChars[1] = getResources().getString(R.string.gallery);

				/*
				 * We use this call to get the icon's for the options. (Camera
				 * and Gallery for example) Since the package name for the
				 * camera and gallery may be different on each device, we Have
				 * to check for that in run time.
				 */
				PackageManager packageManager = getPackageManager();
				Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The package of the first activity matching ACTION_IMAGE_CAPTURE is preferred for
				// the icon. Otherwise the system resolution of the same intent is used.
				String cameraPack = getBuiltInCameraAppPackageName();
				if (cameraPack == null) {
					ComponentName camComponent = camIntent.resolveActivity(packageManager);
					if (camComponent != null) {
						cameraPack = camComponent.getPackageName();
					}
				}

				Intent galIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				ComponentName galComponent = galIntent.resolveActivity(packageManager);
				String galleryPack = galComponent != null ? galComponent.getPackageName() : null;

				Drawable cameraAppIcon = null;
				Drawable galleryAppIcon = null;
				try {
					// If either package lookup throws, the icons not yet set stay null and the
					// dialog gets those nulls.
					if (cameraPack != null)
						cameraAppIcon = packageManager.getApplicationIcon(cameraPack);
					if (galleryPack != null)
						galleryAppIcon = packageManager.getApplicationIcon(galleryPack);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Icons follow the same order as opsChars, so position 0 is the camera and
				// position 1 the gallery, matching the which values below.
				Drawable[] icons = { cameraAppIcon, galleryAppIcon };
				ChooseOptionDialog optionDialog = new ChooseOptionDialog(CompleteRegistrationActivity.this, opsChars, icons, getResources()
						.getString(R.string.select_image_from));

				optionDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// check which camera app to use
							String cameraPackageName = getBuiltInCameraAppPackageName();
							// When a capture activity is found, the intent is pinned to its
							// package so no chooser appears. Otherwise an implicit capture intent
							// is sent.
							if (cameraPackageName != null) {
								Intent cameraIntent = new Intent();
								cameraIntent.setPackage(cameraPackageName);
								cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
							} else {
								Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
							}
						} else if (which == 1) {
							Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							i.setType("image/*");
							startActivityForResult(i, SELECT_PICTURE);
						}

						dialog.dismiss();

					}

				});
				optionDialog.openDialog();
			}
		});

		// Setting Header's actions
		DorlebexHeaderView headerView = (DorlebexHeaderView) findViewById(R.id.account_complite_header_view);
		headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {

			public void onIconClick() {
			}

			public void onActionButtonClick() {
				finish();
			}
		});

		// Setting Complete Button's actions
		findViewById(R.id.account_complite_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Makes sure user don't click this button more than once, i.e. prevents
				// double-clicking
				if (!_onCompleteButtonClicked) {

					_onCompleteButtonClicked = true;

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							// Shows connecting progress dialog
							showProgressBar(getString(R.string.connecting), getString(R.string.app_name));
						}

						@Override
						protected Void doInBackground(Void... params) {
							saveKidData();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Go to desktop activity or welcome activity
							Intent intent;
							// Both destinations are started before finish, so this activity
							// returns RESULT_OK to its caller.
							if (_returnToDesktop) {
								intent = new Intent(CompleteRegistrationActivity.this, DesktopActivity.class);
							} else {
								intent = new Intent(CompleteRegistrationActivity.this, WelcomeActivity.class);
							}
							
							startActivity(intent);

							Intent i = new Intent();
							setResult(Activity.RESULT_OK, i);
							i.putExtra("finish_on_exit_extra", true);
							finish();

							// sets the double-click guard back to false
							_onCompleteButtonClicked = false;

						}

					}.execute();

				}
			}
		});

		// Setting Save & Add New Tip
		findViewById(R.id.account_complite_save_and_add_new_text_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Saving Kid Data
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
								// Showing progress
								showProgressBar(getString(R.string.connecting), getString(R.string.app_name));

							}

							@Override
							protected Void doInBackground(Void... params) {
								// Same background save as the complete button, but without the
								// double-tap guard, so each tap starts its own upload.
								saveKidData();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Hiding progress and going to CreateKidActivity
								hideProgressBar();
								// CreateKidActivity is started without finishing this one, so the
								// user can come back to it.
								Intent intent = new Intent(CompleteRegistrationActivity.this, CreateKidActivity.class);
								startActivity(intent);

							}

						}.execute();

					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results are ignored, and the current avatar stays.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CAMERA_PIC_REQUEST: {
					// The capture intent carried no output URI, so the picture is read from the
					// data extra.
					Bundle extras = intent != null ? intent.getExtras() : null;
					Bitmap bmp = extras != null ? (Bitmap) extras.get("data") : null;
					if (bmp != null) {
						// The target bitmap is sized from the avatar width and height dimensions.
						// scaleBitmapToFit then fits the captured picture to that target.
						Bitmap targetBitmap = Bitmap.createScaledBitmap(
								bmp, (int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_width),
								(int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_height), false);
						bmp = BitmapUtils.scaleBitmapToFit(bmp, targetBitmap);
						_kidImageView.setImageBitmap(BitmapUtils.getRoundedImageByBitmap(bmp));
						// The rounded copy is only for display; the unrounded bitmap is what gets
						// uploaded.
						_avatarImage = bmp;
					}
					break;
				}

				case SELECT_PICTURE: {
					if (intent != null) {
						Uri selectedImage = intent.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// The picked URI is queried for its file path column, so a file path is
						// loaded at avatar size rather than a stream read from the URI.
						Cursor cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						try {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							String filePath = cursor.getString(columnIndex);

							Bitmap tempYourSelectedImage = BitmapUtils.getBitmapFromPath(filePath,
									(int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_width),
									(int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_height));

							Bitmap targetBitmap = Bitmap.createScaledBitmap(
									tempYourSelectedImage, (int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_width),
									(int) getResources().getDimension(R.dimen.kid_avatar_complete_reg_image_height), false);
							Bitmap cropedBitmap = BitmapUtils.scaleBitmapToFit(tempYourSelectedImage, targetBitmap);

							_kidImageView.setImageBitmap(BitmapUtils.getRoundedImageByBitmap(cropedBitmap));
							_avatarImage = cropedBitmap;
						} catch (Exception ex) {
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				}
				default:
			}
		}

	}

	/**
	 * Runs on an AsyncTask worker thread, so it must not touch views. It does nothing unless a
	 * picture was chosen; otherwise it uploads the bitmap for _kidId and saves a local copy under
	 * "avatar" with the kid id.
	 */
	protected void saveKidData() {

		// upload the kid's image and save it locally
		if (_avatarImage != null) {
			String result = BitmapUtils.uploadBitmapToServer(_avatarImage, _kidId);

			// save avatar to local FS
			BitmapUtils.saveToFS(_avatarImage, "avatar", _kidId, getApplicationContext());

			Log.d("Text", "Test: " + result);
		}

	}

	protected void onResume() {
		super.onResume();

		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
		eventArgsHashMap.put("Referral", "ANDROID_MARKET");
		FlurryAgent.logEvent("Kido'z Complete Registration", eventArgsHashMap, true);

		// finish this activity if the application flagged it to be finished
		DorlebexApplication dorlebexApplication = (DorlebexApplication) getApplication();
		// When the application object says so, this activity closes as soon as it returns to the
		// foreground.
		if (dorlebexApplication.finishThisActivity()) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the timed event opened in onResume.
		FlurryAgent.endTimedEvent("Kido'z Complete Registration");
	}

	private String getBuiltInCameraAppPackageName() {
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MATCH_DEFAULT_ONLY keeps only activities that can take an implicit capture intent. The
		// first one found is returned, or null when there is none.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if ((list != null) && (list.size() > 0)) {
			return list.get(0).activityInfo.packageName;
		} else {
			return null;
		}
	}
}
