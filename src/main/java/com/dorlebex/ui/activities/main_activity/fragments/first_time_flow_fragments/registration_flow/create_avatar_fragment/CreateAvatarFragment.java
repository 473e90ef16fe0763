/*
 * Fragment in the registration flow where the user picks an avatar for the kid currently being
 * created. The avatar can be one of a gender-specific set of built-in drawables, or a photo taken
 * with the camera or picked from the gallery. Photos return through onActivityResult and go to
 * EditAvatarDialog, and the edited bitmap is added to the scroll view of choices; mAvatarSource
 * records where the latest custom image came from. On finish, the selected bitmap goes onto the
 * current create-kid data and is saved through SelectKidDialogHelper, then the kid row is updated
 * with the returned URL and analytics are sent. A local broadcast then loads either kid profile
 * creation, to add another child, or the engine's next fragment.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_avatar_fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.ImageManager;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.app.data_infrastructure.CreateKidData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.custom_views.CustomRadioGroupScrollView;
import com.dorlebex.ui.dialogs.ImageSourceOptionDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.EditAvatarDialog;
import com.dorlebex.ui.dialogs.select_kid_dialog.SelectKidDialogHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CreateAvatarFragment extends BaseFragment
{
		public static final String TAG = CreateAvatarFragment.class
				.getSimpleName();
		/**
		 * Values kept in mAvatarSource and passed to the avatar-change log; startDorlebex and
		 * startCreateKidProfile map 0, 1 and 2 to the labels "Pre-made", "Photo" and "Gallery".
		 */
		public static final int AVATAR_SOURCE_ICON = 0;
		public static final int AVATAR_SOURCE_CAMERA = 1;
		public static final int AVATAR_SOURCE_GALLERY = 2;
		public static final float USER_AVATAR_PRESCALE_FACTOR = 0.3f;
		/**
		 * Target width and height in pixels given to BitmapUtils.calculateInSampleSize by
		 * addCustomAvatar, so a decoded photo is subsampled toward roughly 400 by 400.
		 */
		public static final int AVATAR_MAX_IMAGE_SIZE = 400;

		/**
		 * Passed to the camera permission check and matched in onRequestPermissionsResult, so the
		 * camera starts once access is granted.
		 */
		private static final int CAMERA_PERMISSION_REQUEST_CODE = 22;

		private View mRootView;
		private Button mStartDorlebexButton;
		private LoadingDialog mLoadingDialog;
		/**
		 * Starts as the icon source. onActivityResult sets camera or gallery after a photo opens
		 * in the edit dialog, and both save callbacks reset it to icon when the selected item is a
		 * built-in avatar, so the logged source follows the final choice.
		 */
		private int mAvatarSource = AVATAR_SOURCE_ICON;
		private EditAvatarDialog mEditAvatarDialog;
		private CustomRadioGroupScrollView mCustomRadioGroupScrollView;
		private RegistrationFlowFragment.RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;
		private ImageSourceOptionDialog imageSourceOptionDialog;
		/**
		 * MediaStore entry inserted by startCamera before the camera is launched; onActivityResult
		 * resolves it to a file path, so it must be set before the camera result arrives.
		 */
		private Uri mCameraPicUri;

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
				mRootView = inflater.inflate(R.layout.create_avatar_fragment_layout, container, false);
				// Every init step looks up views under mRootView, so it runs only after inflation.
				initFragment();
				return mRootView;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
				AppLogger.printDebbugLog(TAG, ">>>onActivityResult: " + TAG);
				// Cancelled or failed picks fall through untouched, leaving the current selection
				// and avatar source as they were.
				if (resultCode == Activity.RESULT_OK)
				{
						switch (requestCode)
						{
								case ImageSourceOptionDialog.IMAGE_GALLERY_PIC_REQUEST_CODE:
										if (data != null)
										{
												// The gallery returns a content URI; querying its
												// MediaStore DATA column yields a file path that the
												// edit dialog can open.
												Uri selectedImage = data.getData();
												String[] filePathColumn = {MediaStore.Images.Media.DATA};
												Cursor cursor = getActivity().getContentResolver().query(selectedImage,
														filePathColumn, null, null, null);
												// Any failure reading the row, such as an empty
												// cursor or a missing column, is only logged and the
												// source is not changed; the finally block closes
												// the cursor on both paths.
												try
												{
														cursor.moveToFirst();

														int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
														String picturePath = cursor.getString(columnIndex);

														mEditAvatarDialog.setImagePath(picturePath);
														mEditAvatarDialog.openDialog();
														// Set only after the dialog has opened, so a failed
														// read keeps the previous source.
														mAvatarSource = AVATAR_SOURCE_GALLERY;
												}
												catch (Exception e)
												{
														AppLogger.printErrorLog(TAG, "error when trying to get image from gallery: " + e.getMessage());
												}
												finally
												{
														if (cursor != null)
														{
																cursor.close();
														}
												}
										}
										break;
								case ImageSourceOptionDialog.CAMERA_PIC_REQUEST_CODE:
										// The camera wrote its picture to the URI inserted by
										// startCamera. If that URI cannot be resolved to a path,
										// nothing is shown and the source stays the same.
										if (mCameraPicUri != null)
										{
												String imagePath = DeviceUtils.getPicturePathFromUri(getActivity(), mCameraPicUri);

												if (imagePath != null)
												{
														mEditAvatarDialog.setImagePath(imagePath);
														mEditAvatarDialog.openDialog();
														// A copy is kept in the kid's own folder while the
														// edit dialog works from the original path.
														saveImageToKidSpecificFolder(imagePath);
														mAvatarSource = AVATAR_SOURCE_CAMERA;
												}
										}
										break;
								default:
										break;
						}
				}
		}

		/**
		 * We save the images in a kid specific folder
		 */
		private void saveImageToKidSpecificFolder(String imagePath)
		{
				// Builds the folder path from the camera bucket prefix, the kid's name, a space,
				// the kid ID and a suffix from resources, so each kid's photos land in a separate
				// folder. Nothing is saved when no kid is being created.
				CreateKidData createKidData = DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData();

				if (createKidData != null)
				{
						String customFolderPathName = ImageManager.CAMERA_IMAGE_BUCKET_NAME
								+ createKidData.getKidName() + " " + createKidData.getKidID() + getString(R.string.DORLEBEX_KID_IMAGES_FOLDER_SUFFIX);

						File dorlebexImagePath = new File(customFolderPathName);
						// mkdirs also creates any missing parent folders on first use.
						if (!dorlebexImagePath.exists())
						{
								dorlebexImagePath.mkdirs();
						}

						// Create a date string for the image file name
						Date date = new Date(System.currentTimeMillis());
						// The file name is the current time formatted with a pattern from
						// resources plus ".jpg". Locale.US keeps the formatted digits the same on
						// every device language.
						SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format), Locale.US);
						String dateString = dateFormat.format(date);
						String PictureLable = dateString + ".jpg";
						//save the image to the folder
						try
						{
								File createFile = new File(customFolderPathName, PictureLable);
								// If a file with that name already exists it is reused as the copy
								// target instead of being created.
								if (!createFile.exists())
								{
										createFile.createNewFile();
								}
								// An IO failure is only logged; the edit dialog has already opened
								// with the original path, so the avatar flow continues.
								DeviceUtils.copyFile(new File(imagePath), createFile);
						}
						catch (IOException e)
						{
								AppLogger.printErrorLog(TAG, "Unable to copy file to user specific folder !!! \n" + e.getMessage());
						}
				}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
				super.onViewCreated(view, savedInstanceState);

				// Moves the flow's progress bar to the create-avatar step. The listener is present
				// only if setRegistrationFlowFragmentListener ran before the view was created.
				if (mRegistrationFlowFragmentListener != null)
				{
						mRegistrationFlowFragmentListener.updateProgressBar(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE.CREATE_AVATAR);
				}
		}

		/**
		 * Called from onCreateView after inflation. It sets mLoadingDialog and
		 * mStartDorlebexButton, which both save paths later read to show and place the loading
		 * dialog.
		 */
		protected void initFragment()
		{
				//lock the orientation to portrait
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				mLoadingDialog = new LoadingDialog(getActivity());

				initEditAvatarDialog();
				initTitle();
				initStartDorlebexButton();
				initAvatarSelectionContainer();
				initChangeAvatarButton();
				initAddKidButton();
		}

		private void initEditAvatarDialog()
		{
				mEditAvatarDialog = new EditAvatarDialog(getActivity());
				// The dialog returns the final edited bitmap, which is added to the scroll view as
				// a custom selectable item.
				mEditAvatarDialog.setEditAvatarDialogListener(new EditAvatarDialog.EditAvatarDialogListener()
				{
						@Override
						public void onSetAvatarClicked(Bitmap finalAvatar)
						{
								mCustomRadioGroupScrollView.addCustomableItem(finalAvatar);
						}
				});
		}

		private void initAvatarSelectionContainer()
		{
				mCustomRadioGroupScrollView = (CustomRadioGroupScrollView) mRootView.findViewById(R.id.CustomRadioGroupScrollView);

				//-------------------- Add the premade avatars for the kid's gender ---------------
				KidData.KID_GENDER chidGender = DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData().getKidGender();
				int[] avatarDrawableIds = null;
				// Any gender other than BOY gets the girl set of seven drawables; the boy set has
				// six. Array order is the display order, and so it fixes the item indexes that are
				// later logged.
				if (chidGender == KidData.KID_GENDER.BOY)
				{
						avatarDrawableIds = new int[]{
								R.drawable.boy_avatar_4,
								R.drawable.boy_avatar_2,
								R.drawable.boy_avatar_3,
								R.drawable.boy_avatar_1,
								R.drawable.boy_avatar_5,
								R.drawable.boy_avatar_6};
				}
				else
				{
						avatarDrawableIds = new int[]{
								R.drawable.girl_avatar_4,
								R.drawable.girl_avatar_2,
								R.drawable.girl_avatar_3,
								R.drawable.girl_avatar_1,
								R.drawable.girl_avatar_5,
								R.drawable.girl_avatar_6,
								R.drawable.girl_avatar_7};
				}


				for (int i = 0; i < avatarDrawableIds.length; i++)
				{
						mCustomRadioGroupScrollView.addNewRadioButtonItem(avatarDrawableIds[i]);
				}

				// Centering waits for the layout pass because the scroll view's size and child
				// positions are not known before it.
				GeneralUtils.setOnGlobalLayoutFinishListener(mCustomRadioGroupScrollView, new GeneralUtils.OnGlobalLayoutFinishedListener()
				{
						@Override
						public void onLayoutFinished()
						{
								mCustomRadioGroupScrollView.setToCenterView();
						}
				});
		}

		private void initTitle()
		{
				TextView secondTitle = (TextView) mRootView.findViewById(R.id.SecondTitleTextView);
				CreateKidData createKidData = DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData();

				// The title format string takes the kid's name as its single argument.
				secondTitle.setText(String.format(getString(R.string.KidTitle), createKidData.getKidName()));
		}

		private void initAddKidButton()
		{
				mRootView.findViewById(R.id.AddAnotherChildContainer).setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								// The save runs 100 ms after the click, posted on the clicked view
								// rather than run inside the click handler.
								v.postDelayed(new Runnable()
								{
										@Override
										public void run()
										{
												// Saves this kid, then returns to kid profile
												// creation for another child.
												startSaveChildAndAddAnotherOne();
										}
								}, 100);
						}
				});


		}

		private void initStartDorlebexButton()
		{
				mStartDorlebexButton = (Button) mRootView.findViewById(R.id.StartDorlebexButton);

				mStartDorlebexButton.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								v.postDelayed(new Runnable()
								{
										@Override
										public void run()
										{
												// Saves this kid, then leaves the registration flow
												// for the engine's next fragment.
												startSaveChildAndStartDorlebex();
										}
								}, 100);

						}
				});
		}


		/**
		 * When the user press the avatar change button - we want to open the select image source dialog
		 */
		private void initChangeAvatarButton()
		{
				LinearLayout mChangeAvatarContainer = (LinearLayout) mRootView.findViewById(R.id.ChangeAvatarContainer);
				mChangeAvatarContainer.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								v.postDelayed(new Runnable()
								{
										@Override
										public void run()
										{
												// A new option dialog is built on each click. The
												// field keeps the latest one because startCamera and
												// the gallery branch close it and the dismiss
												// listener reads its display time.
												imageSourceOptionDialog = new ImageSourceOptionDialog(getActivity());
												imageSourceOptionDialog.setImageSourceOptionDialogListener(new ImageSourceOptionDialog.ImageSourceOptionDialogListener()
												{
														@Override
														public void onOptionClick(ImageSourceOptionDialog.IMAGE_SOURCE_OPTION_TYPE type)
														{
																switch (type)
																{

																		case CAMERA:
																				// If the permission is already granted the camera
																				// starts now. Otherwise the system prompt appears
																				// and onRequestPermissionsResult starts the camera
																				// on grant, still using this dialog instance.
																				if (PermissionsManager.checkCameraPermissionAndAskForIfNeeded(getActivity(), CAMERA_PERMISSION_REQUEST_CODE))
																				{
																						startCamera();
																				}
																				break;
																		case IMAGE_GALLERY:

																				// Pick limited to images; the result returns with
																				// IMAGE_GALLERY_PIC_REQUEST_CODE and is handled in
																				// onActivityResult.
																				Intent pictureActionIntent = new Intent(
																						Intent.ACTION_PICK,
																						MediaStore.Images.Media.EXTERNAL_CONTENT_URI
																				);
																				pictureActionIntent.setType("image/*");
																				startActivityForResult(pictureActionIntent, ImageSourceOptionDialog.IMAGE_GALLERY_PIC_REQUEST_CODE);
																				imageSourceOptionDialog.closeDialog();

																				break;
																}
														}
												});
												imageSourceOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
												{
														@Override
														public void onDismiss(DialogInterface dialog)
														{
																CreateKidData createKidData = DorlebexApplication.getApplicationInstance()
																		.getFirstTimeFlowData().getCurrentCreateKidData();

																// How long the dialog stayed on screen is logged on
																// every dismissal, but only when the current kid has
																// an ID.
																if (createKidData != null && createKidData.getKidID() != null)
																{
																		LogEventHelperTypeDialog.sendPickPhotoSourceLog(
																				DorlebexApplication.getApplicationInstance(),
																				imageSourceOptionDialog.getTotalDisplayDuration(),
																				"Create Avatar Funnel",
																				createKidData.getKidID(),
																				"Kid Avatar View",
																				"Kid Avatar - Avatar Image Source dialog");
																}
														}
												});
												imageSourceOptionDialog.openDialog();
										}
								}, 100);


						}
				});
		}

		private void startCamera()
		{
				// An empty MediaStore image entry is inserted first so the camera has an output
				// URI to write to; its title and description share one fixed label.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "PICTURE_TITLE_AND_DESCRIPTION");
				values.put(MediaStore.Images.Media.DESCRIPTION, "PICTURE_TITLE_AND_DESCRIPTION");
				mCameraPicUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				// The capture runs in the app's PhotoCameraActivity, given the standard capture
				// action and EXTRA_OUTPUT pointing at the inserted URI.
				Intent pictureActionIntent = new Intent(getActivity(), PhotoCameraActivity.class);
				pictureActionIntent.putExtra("HIDE_PREVIEW_BUTTON_KEY", true);
				pictureActionIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
				// The option dialog closes before the camera launches.
				imageSourceOptionDialog.closeDialog();
				startActivityForResult(pictureActionIntent, ImageSourceOptionDialog.CAMERA_PIC_REQUEST_CODE);
		}

		/**
		 * Decodes an image file at reduced size in two passes. The first pass reads only the
		 * dimensions into options; the second decodes pixels with the sample size computed against
		 * 400 by 400. A sample size of 4 makes each output pixel cover 4 by 4 source pixels, so a
		 * 1600 by 1200 photo decodes to 400 by 300.
		 */
		private void addCustomAvatar(String imagePath)
		{
				// First decode with inJustDecodeBounds=true to check dimensions
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				// Calculate inSampleSize
				int inSampleSize = BitmapUtils.calculateInSampleSize(options, AVATAR_MAX_IMAGE_SIZE, AVATAR_MAX_IMAGE_SIZE);

				// Decode bitmap with inSampleSize set
				BitmapFactory.Options finalOptions = new BitmapFactory.Options();

				finalOptions.inSampleSize = inSampleSize;
				finalOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// inMutable exists only from API 11, hence the version check; on newer systems the
				// returned bitmap can be modified.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				{
						finalOptions.inMutable = true;
				}
				finalOptions.inDither = true;
				Bitmap finalAvatar = BitmapFactory.decodeFile(imagePath, finalOptions);

				mCustomRadioGroupScrollView.addCustomableItem(finalAvatar);
		}


		/**
		 * With no selected bitmap this skips saving and change logging and goes straight to
		 * profile creation. Otherwise it shows the loading dialog, builds a KidData from the
		 * creation data and saves the avatar. Once saving finishes it writes the kid with its
		 * avatar URL to the kids table and logs the choice; profile creation opens only after the
		 * loading dialog closes.
		 */
		private void startSaveChildAndAddAnotherOne()
		{
				//get the start dorlebex lication to get the location of the loading dialog
				int[] locationArray = new int[2];
				// getLocationOnScreen fills x then y; the loading dialog is placed at the start
				// button's y position.
				mStartDorlebexButton.getLocationOnScreen(locationArray);
				mLoadingDialog.setLocationOnScreen(locationArray[1]);

				//get the selected avatar bitmap into the current kid data
				Bitmap avatarBitmap = mCustomRadioGroupScrollView.getSelectedItemBitmap();
				// The selected bitmap is stored on the creation data first, then read back for the
				// null check below.
				DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData().setAvatarBitmap(avatarBitmap);


				//get the currently selected kid data
				final CreateKidData createKidData = DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData();
				Bitmap kidAvatarBitmap = createKidData.getAvatarBitmap();

				if (kidAvatarBitmap != null)
				{
						mLoadingDialog.openDialog();

						// Only ID, name, birth date and gender are copied; the avatar URL is added
						// after the save returns.
						final KidData kidData = new KidData();
						kidData.setKidID(createKidData.getKidID());
						kidData.setKidName(createKidData.getKidName());
						kidData.setKidBirthDate(createKidData.getKidBirthdate());
						kidData.setKidGender(createKidData.getKidGender());

						//if there is more than one kid in the database, set a default desktop background by gender and age
						ArrayList<KidData> kidsDataCollection = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
						// A default background is assigned only when the kids table already holds
						// more than one kid. A boy aged 5 gets the first boy URL and one aged 6
						// the second; the same age split applies to every other gender.
						if (kidsDataCollection != null && kidsDataCollection.size() > 1)
						{
								if (createKidData.getKidGender() == KidData.KID_GENDER.BOY)
								{
										if (createKidData.getKidAge() <= 5)
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_snowmanback.jpg");
										}
										else
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_Bluesnowbig.jpg");
										}
								}
								else
								{
										if (createKidData.getKidAge() <= 5)
										{
												kidData.setKidDesktopBackgroundURL("http://items.example/bg_hearts.jpg");
										}
										else
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_GlitterRed.jpg");
										}
								}
						}
						// Save the kid avatar and continue only when saving is finished
						SelectKidDialogHelper.saveKidAvatar(getActivity(),
								kidData,
								kidAvatarBitmap,
								new SelectKidDialogHelper.LoadKidAvatarListener()
								{
										@Override
										public void onLoadKidAvatarStart()
										{
												//NOTHING TO DO HERE
										}

										@Override
										public void onLoadKidAvatarFinished(String avatarURL)
										{
												ArrayList<KidData> kidDataList = new ArrayList<>();
												// The URL returned by the save is set before the
												// update so the stored row includes it.
												kidData.setKidAvatarURL(avatarURL);
												kidDataList.add(kidData);
												DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataList);

												//send log event for avatar source type and item index
												CreateKidData currentCreateKidData = DorlebexApplication.getApplicationInstance()
														.getFirstTimeFlowData().getCurrentCreateKidData();
												if (currentCreateKidData != null && currentCreateKidData.getKidID() != null)
												{
														// A built-in icon as the final selection resets the
														// source to icon, even if a photo was loaded
														// earlier.
														if (mCustomRadioGroupScrollView.getIsAvatarIcon())
														{
																mAvatarSource = CreateAvatarFragment.AVATAR_SOURCE_ICON;
														}

														// Records the selected index, how many items are
														// visible and the total item count for the
														// avatar-change log.
														ItemAnalyticsData analyticsData = new ItemAnalyticsData();
														analyticsData.setItemIndexInArray(mCustomRadioGroupScrollView.getSelectedItemIndex());
														analyticsData.setNumberOfVisibleItems(mCustomRadioGroupScrollView.getNumberOfVisibleItems());
														analyticsData.setTotalNumberOfItems(mCustomRadioGroupScrollView.getNumberOfItems());

														LogEventHelperTypeClick.sendChangeAvaterLog(getActivity(),
																"Create Avatar Funnel",
																"Kid Avatar View",
																currentCreateKidData.getKidID(),
																mAvatarSource,
																analyticsData,
																"Create Avatar - Avatar Changed");
												}

												//continue once the loading dialog is dismissed
												mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener()
												{
														@Override
														public void onDismiss()
														{
																startCreateKidProfile();
														}
												});
										}
								});
				}
				else
				{
						// No avatar to save, so profile creation starts at once without the
						// loading dialog.
						startCreateKidProfile();
				}
		}

		/**
		 * Follows the same save, table update and logging sequence as
		 * startSaveChildAndAddAnotherOne, but ends in startDorlebex instead of profile creation.
		 */
		private void startSaveChildAndStartDorlebex()
		{
				//get the start dorlebex lication to get the location of the loading dialog
				int[] locationArray = new int[2];
				mStartDorlebexButton.getLocationOnScreen(locationArray);
				mLoadingDialog.setLocationOnScreen(locationArray[1]);

				//get the selected avatar bitmap into the current kid data
				Bitmap avatarBitmap = mCustomRadioGroupScrollView.getSelectedItemBitmap();
				DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData().setAvatarBitmap(avatarBitmap);


				//get the currently selected kid data
				final CreateKidData createKidData = DorlebexApplication.getApplicationInstance()
						.getFirstTimeFlowData().getCurrentCreateKidData();
				Bitmap kidAvatarBitmap = createKidData.getAvatarBitmap();

				if (kidAvatarBitmap != null)
				{
						mLoadingDialog.openDialog();

						final KidData kidData = new KidData();
						kidData.setKidID(createKidData.getKidID());
						kidData.setKidName(createKidData.getKidName());
						kidData.setKidBirthDate(createKidData.getKidBirthdate());
						kidData.setKidGender(createKidData.getKidGender());


						//if there is more than one kid in the database, set a default desktop background by gender and age
						ArrayList<KidData> kidsDataCollection = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
						if (kidsDataCollection != null && kidsDataCollection.size() > 1)
						{
								if (createKidData.getKidGender() == KidData.KID_GENDER.BOY)
								{
										if (createKidData.getKidAge() <= 5)
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_snowmanback.jpg");
										}
										else
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_Bluesnowbig.jpg");
										}
								}
								else
								{
										if (createKidData.getKidAge() <= 5)
										{
												kidData.setKidDesktopBackgroundURL("http://items.example/bg_hearts.jpg");
										}
										else
										{
												kidData.setKidDesktopBackgroundURL("http://s3.amazonaws.com/items_example/bg_GlitterRed.jpg");
										}
								}
						}

						// Save the kid avatar and continue only when saving is finished
						SelectKidDialogHelper.saveKidAvatar(getActivity(),
								kidData,
								kidAvatarBitmap,
								new SelectKidDialogHelper.LoadKidAvatarListener()
								{
										@Override
										public void onLoadKidAvatarStart()
										{
												//NOTHING TO DO HERE
										}

										@Override
										public void onLoadKidAvatarFinished(String avatarURL)
										{
												kidData.setKidAvatarURL(avatarURL);
												ArrayList<KidData> kidDataList = new ArrayList<KidData>();
												kidDataList.add(kidData);
												// The kid is written to the table before the next
												// fragment loads, so the next screen can read the
												// saved avatar URL.
												DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDataList);

												//send log event for avatar source type and item index
												CreateKidData currentCreateKidData = DorlebexApplication.getApplicationInstance()
														.getFirstTimeFlowData().getCurrentCreateKidData();
												if (currentCreateKidData != null && currentCreateKidData.getKidID() != null)
												{
														if (mCustomRadioGroupScrollView.getIsAvatarIcon())
														{
																mAvatarSource = CreateAvatarFragment.AVATAR_SOURCE_ICON;
														}

														ItemAnalyticsData analyticsData = new ItemAnalyticsData();
														analyticsData.setItemIndexInArray(mCustomRadioGroupScrollView.getSelectedItemIndex());
														analyticsData.setNumberOfVisibleItems(mCustomRadioGroupScrollView.getNumberOfVisibleItems());
														analyticsData.setTotalNumberOfItems(mCustomRadioGroupScrollView.getNumberOfItems());

														LogEventHelperTypeClick.sendChangeAvaterLog(getActivity(),
																"Create Avatar Funnel",
																"Kid Avatar View",
																currentCreateKidData.getKidID(),
																mAvatarSource,
																analyticsData,
																"Create Avatar - Avatar Changed");
												}

												//continue once the loading dialog is dismissed
												mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener()
												{
														@Override
														public void onDismiss()
														{
																startDorlebex();
														}
												});

										}
								});
				}
				else
				{
						// No avatar to save, so the flow moves on at once without the loading
						// dialog.
						startDorlebex();
				}
		}

		/**
		 * The label stays null when mAvatarSource holds none of the three constants. After the
		 * final-avatar and funnel logs, the application session is stopped before the next
		 * fragment is requested.
		 */
		private void startDorlebex()
		{
				String avatarSource = null;
				if (mAvatarSource == AVATAR_SOURCE_ICON)
				{
						avatarSource = "Pre-made";
				}
				else if (mAvatarSource == AVATAR_SOURCE_CAMERA)
				{
						avatarSource = "Photo";
				}
				else if (mAvatarSource == AVATAR_SOURCE_GALLERY)
				{
						avatarSource = "Gallery";
				}
				// The index is null when the scroll view was never created.
				String avatarIndex = (mCustomRadioGroupScrollView != null)
						? String.valueOf(mCustomRadioGroupScrollView.getSelectedItemIndex()) : null;
				LogEventHelperTypeClick.sendFinalAvatarLog(getActivity(), avatarSource, avatarIndex, "Kid Avatar - Final Avatar");
				LogEventHelperTypeClick.setKidAvatarCompletedFunnelLog(getActivity(), "Start Dorlebex");

				DorlebexApplication.getApplicationInstance().stopSession();

				//load the next fragment
				FragmentData startFirstTimeFlowFragmentData = new FragmentData();
				// The next type comes from FragmentsEngine rather than being fixed. The intent's
				// action and its extra key are both the LOAD_FRAGMENT name, and it is sent through
				// LocalBroadcastManager, so it stays within the app.
				startFirstTimeFlowFragmentData.mFragmentType = FragmentsEngine.getNextFragmentType();
				startFirstTimeFlowFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.LEFT_TO_RIGHT;
				Intent fragmentLoaderBroadcastIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
				fragmentLoaderBroadcastIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), startFirstTimeFlowFragmentData);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(fragmentLoaderBroadcastIntent);
		}

		/**
		 * Sends the same final-avatar log as startDorlebex but marks the funnel "Add New". The
		 * session is not stopped, and the fragment loaded is always CREATE_KID_PROFILE.
		 */
		private void startCreateKidProfile()
		{
				String avatarSource = null;
				if (mAvatarSource == AVATAR_SOURCE_ICON)
				{
						avatarSource = "Pre-made";
				}
				else if (mAvatarSource == AVATAR_SOURCE_CAMERA)
				{
						avatarSource = "Photo";
				}
				else if (mAvatarSource == AVATAR_SOURCE_GALLERY)
				{
						avatarSource = "Gallery";
				}
				String avatarIndex = (mCustomRadioGroupScrollView != null)
						? String.valueOf(mCustomRadioGroupScrollView.getSelectedItemIndex()) : null;
				LogEventHelperTypeClick.sendFinalAvatarLog(getActivity(), avatarSource, avatarIndex, "Kid Avatar - Final Avatar");
				LogEventHelperTypeClick.setKidAvatarCompletedFunnelLog(getActivity(), "Add New");

				FragmentData startFirstTimeFlowFragmentData = new FragmentData();
				startFirstTimeFlowFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
				startFirstTimeFlowFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.LEFT_TO_RIGHT;

				Intent fragmentLoaderBroadcastIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
				fragmentLoaderBroadcastIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), startFirstTimeFlowFragmentData);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(fragmentLoaderBroadcastIntent);
		}


		public void setRegistrationFlowFragmentListener(RegistrationFlowFragment.RegistrationFlowFragmentListener listener)
		{
				// Must be set before the view is created, because onViewCreated reads it once to
				// update the progress bar.
				mRegistrationFlowFragmentListener = listener;
		}

		@Override
		public void onRequestPermissionsResult(
				int requestCode, String[] permissions, int[] grantResults)
		{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// Only the camera request is handled. An empty results array means the prompt was
				// cancelled, and the camera starts only when the first result is a grant.
				switch (requestCode)
				{
						case CAMERA_PERMISSION_REQUEST_CODE:
						{
								// If request is cancelled, the result arrays are empty.
								if (grantResults.length > 0 &&
										grantResults[0] == PackageManager.PERMISSION_GRANTED)
								{

										startCamera();
								}
						}
				}
		}
}
