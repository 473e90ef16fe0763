/*
 * Collects a child's name, birth month and year, gender and content languages into a CreateKidData
 * taken from the application's first-time flow data, then submits it as a new kid. onCreateView
 * wires every input, and onViewCreated then clears them. Each input listener writes into
 * CreateKidData, shows or hides that field's indicator image and re-evaluates whether the create
 * button is enabled. A valid submit opens a loading dialog and sends the parent ID, name,
 * birthdate, gender value and a JSON array of language codes to the API manager. A returned kid ID
 * is stored in the local kids table and a broadcast asks for the avatar-creation fragment; a
 * failure shows an error dialog and leaves the form as it was.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.animation_implementations.InputFieldClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.CreateKidData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.custom_views.CustomButton;
import com.dorlebex.ui.custom_views.DorlebexEditText;
import com.dorlebex.ui.custom_views.LanguageView;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.BirthdateDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;
import com.dorlebex.ui.dialogs.MultiCheckboxLanguageDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public class CreateKidProfileFragment extends BaseFragment
{
    public static final String TAG = CreateKidProfileFragment.class.getSimpleName();

    private CustomButton                                     mCreateKidAccountButton;
    private BirthdateDialog                                  mBirthdateDialog;
    private EditText                                         mBirthdateEditText;
    private InputMethodManager                               mInputMethodManager;
    private LoadingDialog                                    mLoadingDialog;
    private View                                             mRootView;
    /**
     * Stays null unless setRegistrationFlowFragmentListener is called; it is only used to report
     * progress when the view is created.
     */
    private RegistrationFlowFragment.RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;
    /**
     * Obtained from the application's first-time flow data in initVariables and changed in place
     * by every listener below; it is the single source the validity getters read.
     */
    private CreateKidData                                    mCreateKidData;
    private EditText                                         mKidNameEditText;
    private RadioGroup                                       mRadioGroup;
    /**
     * A new instance is built on each click of the language container, so this always refers to
     * the most recently opened dialog.
     */
    private MultiCheckboxLanguageDialog mMultiCheckboxLanguageDialog;
    private LinearLayout                                     mLanguageContainer;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // initFragment runs here, before onViewCreated, so every view, dialog and the data object
        // exist by the time resetFields runs.
        mRootView = inflater.inflate(R.layout.create_kid_profile_fragment_layout, container, false);
        initFragment();

        return mRootView;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, so the form starts blank even though the shared data
        // object may still hold values from an earlier visit.
        resetFields();

        if (mRegistrationFlowFragmentListener != null)
        {
            mRegistrationFlowFragmentListener.updateProgressBar(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE.CREATE_KID_PROFILE);
        }
    }

    /**
     * Order matters: initVariables must come first because later steps read mCreateKidData. The
     * button must be found before initContentLanguageButton, whose synchronous setLanguagesViews
     * call enables or disables it.
     */
    protected void initFragment()
    {
        initVariables();
        initCreateKidProfileButton();
        initKidNameEditText();
        initBirthdateEditText();
        initContentLanguageButton();
        initGenderRadioButtons();
        initBirthdateDialog();
    }

    private void initBirthdateDialog()
    {
        // The listener stores month and year separately in the data. It also writes the display
        // text into the birthdate field, which fires that field's watcher as well.
        mBirthdateDialog = new BirthdateDialog(getActivity(), new BirthdateDialog.BirthdateDialogListener()
        {
            @Override
            public void onBirthdateSelected(String birthdateMonth, String birthdateYear, String birthdateForDisplay)
            {
                AppLogger.printWarningLog("BIRTHDAY : " + birthdateMonth + "   YEAR :" + birthdateYear + "   BIRTH DATE: " + birthdateForDisplay);
                mCreateKidData.setKidBirthdate_MONTH(birthdateMonth);
                mCreateKidData.setKidBirthdate_YEAR(birthdateYear);
                mBirthdateEditText.setText(birthdateForDisplay);

                // Re-evaluated here as well as in the watcher, since the month and year are now
                // set.
                mCreateKidAccountButton.setIsEnabled(mCreateKidData.getIsCreateKidDataValid());

            }
        });

        mBirthdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // Logs the display duration on every dismissal, whether or not a date was picked.
                LogEventHelperTypeDialog.sendBirthdateSelectionDialogLog(getActivity(), mBirthdateDialog.getTotalDisplayDuration());
            }
        });
    }

    private void initVariables()
    {
        mLoadingDialog = new LoadingDialog(getActivity());
        mCreateKidData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getCurrentCreateKidData();
        // Default languages replace whatever language list the shared data held before this
        // fragment was created.
        final String[] defaultLanguages = CreateKidProfileFragmentHelper.getDefaultLanguages(getActivity());
        mCreateKidData.setContentLanguageArray(defaultLanguages);
    }

    private void initKidNameEditText()
    {
        mKidNameEditText = (EditText) mRootView.findViewById(R.id.KidNameEditText);

        TextWatcher textWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                mCreateKidData.setKidName(s.toString());

                // Any non-empty text counts as valid, so a single space, length 1, is accepted.
                if (mCreateKidData.getKidName().length() > 0)
                {
                    mCreateKidData.setIsKidNameValid(true);
                } else
                {
                    mCreateKidData.setIsKidNameValid(false);
                }
                // The indicator's visibility is read before it is updated below, so it stands for
                // the previous state. The log fires only on an invalid-to-valid transition: typing
                // "A" then "An" logs once, while deleting back to empty and retyping logs again.
                final boolean previousValidState = mRootView.findViewById(R.id.KidNameIndicationImageView).getVisibility() == View.VISIBLE;
                final boolean currentValidState = mCreateKidData.getIsKidNameValid();
                if (currentValidState && !previousValidState)
                {
                    LogEventHelperTypeEvent.sendTextInputIndicationLog(getActivity(),
                            "Create Kid Funnel",
                            "Create Kid - V on name",
                            "Create Kid Screen View",
                            "Kid Name Field");
                }

                mRootView.findViewById(R.id.KidNameIndicationImageView).setVisibility((mCreateKidData.getIsKidNameValid() == true) ? View
                        .VISIBLE : View.INVISIBLE);
                mCreateKidAccountButton.setIsEnabled(mCreateKidData.getIsCreateKidDataValid());

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }
        };
        mKidNameEditText.addTextChangedListener(textWatcher);
    }

    private void initBirthdateEditText()
    {
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mBirthdateEditText = (EditText) mRootView.findViewById(R.id.BirthdateEditText);

        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // The watcher does not parse the text. Validity comes from the month and year the
                // dialog listener stored, so clearing the text in resetFields hides the indicator
                // only because the data was cleared first.
                mRootView.findViewById(R.id.BirthdateIndicationImageView).setVisibility(mCreateKidData.getIsKidBirthdateValid() ?
                        View.VISIBLE : View.INVISIBLE);
                mCreateKidAccountButton.setIsEnabled(mCreateKidData.getIsCreateKidDataValid());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }
        };

        mBirthdateEditText.addTextChangedListener(textWatcher);
        // With no input type the keyboard cannot edit the field, so its text only ever comes from
        // the birthdate dialog.
        mBirthdateEditText.setInputType(InputType.TYPE_NULL);
        mBirthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Focus can also arrive from the touch listener or from the create button's
                // missing-field path, and both end up opening the dialog here.
                if (hasFocus)
                {
                    openBirthdateDialog();
                }
            }
        });

        mBirthdateEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every event except finger-up is consumed, so the field never handles presses or
                // moves itself.
                if (event.getAction() != MotionEvent.ACTION_UP)
                {
                    return true;
                }
                // A field that already has focus gets no new focus callback, so the dialog is
                // opened directly. Otherwise requestFocus triggers the focus listener, which opens
                // it, and the dialog is opened once rather than twice.
                if (mBirthdateEditText.hasFocus())
                {
                    openBirthdateDialog();
                } else
                {
                    mBirthdateEditText.requestFocus();
                }

                // Reports a click, as touch listeners that consume events are expected to, so
                // accessibility services still see it.
                v.performClick();
                return true;
            }
        });
    }

    private void openBirthdateDialog()
    {
        // The keyboard is asked to hide and the dialog opens 500 ms later; each call schedules its
        // own open.
        mInputMethodManager.hideSoftInputFromWindow(mBirthdateEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mBirthdateEditText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mBirthdateDialog.openDialog();
            }
        }, 500);
    }

    private void initContentLanguageButton()
    {
        mLanguageContainer = (LinearLayout) mRootView.findViewById(R.id.LanguageViewContainer);

        mLanguageContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built 100 ms after the click and seeded with the current language
                // array. The 3 passed in is the same count as the slots drawn by
                // setLanguagesViews.
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMultiCheckboxLanguageDialog =
                                new MultiCheckboxLanguageDialog(getActivity(), mCreateKidData.getContentLanguageArray(), 3);
                        mMultiCheckboxLanguageDialog.setMultiCheckboxDialogListener(new MultiCheckboxLanguageDialog.MultiCheckboxDialogListener()
                        {
                            @Override
                            public void onOkButtonClick(String[] contentLanguageArray)
                            {
                                LogEventHelperTypeClick.sendContentLanguageSelectedCloseLog(getActivity(), contentLanguageArray, "OK Button");
                                // Only the OK button changes the stored languages; closing the
                                // dialog any other way keeps the previous selection.
                                mCreateKidData.setContentLanguageArray(contentLanguageArray);
                                mMultiCheckboxLanguageDialog.closeDialog();
                                setLanguagesViews();
                            }
                        });

                        mMultiCheckboxLanguageDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            public void onDismiss(DialogInterface dialog)
                            {
                                // Runs on every dismissal, including the one caused by closeDialog
                                // after OK.
                                LogEventHelperTypeDialog.sendContentLanguageSelectionDialogOpenLog(getActivity(), mMultiCheckboxLanguageDialog.getTotalDisplayDuration());
                            }
                        });

                        mMultiCheckboxLanguageDialog.openDialog();
                    }
                }, 100);
            }
        });

        // Draws the initial slots from the default languages set in initVariables.
        setLanguagesViews();
    }

    private void setLanguagesViews()
    {
        // The row is rebuilt from scratch on each call, so old views never pile up.
        mLanguageContainer.removeAllViews();
        final String[] languageArray = mCreateKidData.getContentLanguageArray();

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.LanguageViewMarginSides), 0, (int) getResources().getDimension(R.dimen
                .LanguageViewMarginSides), 0);
        layoutParams.gravity = Gravity.CENTER;

        for (String language : languageArray)
        {
            LanguageView languageView = new LanguageView(getActivity());
            // Each language code is turned into its image through LanguageView.
            languageView.setLanguageImageResource(LanguageView.convertLanguageCodeToImageResource(getActivity(),language));
            mLanguageContainer.addView(languageView, layoutParams);
        }

        // add the empty language views
        final int LANGUAGE_VIEWS_COUNTER = mLanguageContainer.getChildCount();
        // Pads the row to three slots with "add" placeholders. One chosen language gives 3 - 1 = 2
        // placeholders; with three or more the count is zero or negative and the loop below does
        // not run.
        final int EMPTY_LANGUAGE_VIEWS = 3 - LANGUAGE_VIEWS_COUNTER;
        for (int i = 0; i < EMPTY_LANGUAGE_VIEWS; i++)
        {
            LanguageView languageView = new LanguageView(getActivity());
            languageView.setLanguageImageResource(R.drawable.language_add);
            mLanguageContainer.addView(languageView, layoutParams);
        }

        mRootView.findViewById(R.id.LanguageIndicationImageView).setVisibility((mCreateKidData.getIsContentLanguageValid() == true) ? View.VISIBLE : View.INVISIBLE);
        mCreateKidAccountButton.setIsEnabled(mCreateKidData.getIsCreateKidDataValid());
    }

    private void initGenderRadioButtons()
    {
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.GenderRadioButtonsGroup);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int genderSelection)
            {
                // clearCheck in resetFields delivers -1 here, which resets the gender to null.
                if (genderSelection == -1)
                { // -1 is the invalid id
                    mCreateKidData.setKidGender(null);
                } else if (genderSelection == R.id.GirlRadioButton)
                {
                    LogEventHelperTypeClick.sendKidGenderSelectedLog(getActivity(), "Girl");
                    mCreateKidData.setKidGender(KidData.KID_GENDER.GIRL);
                    // Forces the group to redraw after the selection changes.
                    mRadioGroup.invalidate();
                } else if (genderSelection == R.id.BoyRadioButton)
                {
                    LogEventHelperTypeClick.sendKidGenderSelectedLog(getActivity(), "Boy");
                    mCreateKidData.setKidGender(KidData.KID_GENDER.BOY);
                    mRadioGroup.invalidate();
                }

                // The indicator and the button state are recomputed for every branch, including
                // the cleared one.
                mRootView.findViewById(R.id.GenderIndicationImageView).setVisibility((mCreateKidData.getIsKidGenderValid() == true) ? View.VISIBLE : View.INVISIBLE);
                mCreateKidAccountButton.setIsEnabled(mCreateKidData.getIsCreateKidDataValid());
            }
        });
    }

    private void initCreateKidProfileButton()
    {
        mCreateKidAccountButton = (CustomButton) mRootView.findViewById(R.id.CreateKidProfileButton);
        // Starts disabled; only the input listeners turn it on once getIsCreateKidDataValid
        // reports true.
        mCreateKidAccountButton.setIsEnabled(false);
        mCreateKidAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The click is handled 100 ms later on the view's message queue.
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mCreateKidData != null)
                        {
                            LogEventHelperTypeClick.sendCreateKidClickLog(getActivity(), mCreateKidData.getContentLanguageArray());
                        }
                        if (mCreateKidData.getIsCreateKidDataValid())
                        {
                            // Despite its name, the called method only positions and opens the
                            // loading dialog and then sends the request.
                            prepareWallPaperIfNeededBeforeCreatingKidProfile();
                        } else
                        { // indicate the first missing field
                            if (!mCreateKidData.getIsKidGenderValid())
                            {
                                AnimationHelper.animateView(mRadioGroup, new InputFieldClickAnimation(), null);
                            } else if (!mCreateKidData.getIsKidNameValid())
                            {
                                mKidNameEditText.requestFocus();
                                AnimationHelper.animateView(mKidNameEditText, new InputFieldClickAnimation(), null);
                            } else if (!mCreateKidData.getIsKidBirthdateValid())
                            {
                                // Requesting focus here also fires the birthdate focus listener,
                                // so the date dialog opens if the field did not already have
                                // focus.
                                mBirthdateEditText.requestFocus();
                                AnimationHelper.animateView(mBirthdateEditText, new InputFieldClickAnimation(), null);
                            } else if (!mCreateKidData.getIsContentLanguageValid())
                            {
                                AnimationHelper.animateView(mLanguageContainer, new InputFieldClickAnimation(), null);
                            }
                        }
                    }
                }, 100);
            }
        });
    }

    private void resetFields()
    {
        // Data is cleared before the widgets so that the watchers fired by clearing them below
        // already see invalid state. The birthdate watcher reads only the data and would otherwise
        // keep its indicator shown.
        mCreateKidData.setKidName(null);
        mCreateKidData.setKidBirthdate_MONTH(null);
        mCreateKidData.setKidBirthdate_YEAR(null);
        mCreateKidData.setKidGender(null);

        // Languages go back to the defaults rather than to empty, and the row is redrawn to match.
        final String[] defaultLanguages = CreateKidProfileFragmentHelper.getDefaultLanguages(getActivity());
        mCreateKidData.setContentLanguageArray(defaultLanguages);
        setLanguagesViews();

        ((RadioGroup) mRootView.findViewById(R.id.GenderRadioButtonsGroup)).clearCheck();
        ((DorlebexEditText) mRootView.findViewById(R.id.KidNameEditText)).setText(null);
        ((DorlebexEditText) mRootView.findViewById(R.id.BirthdateEditText)).setText(null);
    }

    private void startCreateKidProfile()
    {
        // Reads the create data from the application again instead of using the field.
        final CreateKidData createKidData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getCurrentCreateKidData();

        // The list is positional: parent ID, kid name, birthdate, gender value, then the language
        // list as a JSON string.
        ArrayList<String> params = new ArrayList<>();
        params.add(DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent().getParentID());
        params.add(createKidData.getKidName());
        params.add(createKidData.getKidBirthdate());
        params.add(createKidData.getKidGender().getValue());
        // Language codes are packed into one JSON array string, for example two codes a and b
        // become ["a","b"].
        JSONArray languageArray = new JSONArray();
        for (String language : createKidData.getContentLanguageArray())
        {
            languageArray.put(language);
        }
        params.add(languageArray.toString());

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().addNewKid(params, new BaseAPIManager.WebServiceResultCallback<String>()
        {
            @Override public void onResult(WebServiceResult<?> result)
            {
                // Non-null data is treated as success and holds the new kid's ID as a string.
                if (result.getData() != null)
                {
                    createKidData.setKidID((String) result.getData());

                    ArrayList<KidData> kidsDataList = new ArrayList<>();

                    // The local record copies ID, name, birthdate and gender; content languages
                    // are not stored on it.
                    KidData kidData = new KidData();
                    kidData.setKidID(createKidData.getKidID());
                    kidData.setKidName(createKidData.getKidName());
                    kidData.setKidBirthDate(createKidData.getKidBirthdate());
                    kidData.setKidGender(createKidData.getKidGender());

                    // Setting wallpaper in kid object
                    final ArrayList<KidData> kidsDataInDB = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
                    // The kids are loaded before the insert below, so a background URL is set only
                    // when more than one kid was already stored. Gender BOY takes the first pair
                    // and any other gender the second. Age 5 or less picks the first URL of a
                    // pair: a boy aged 5 gets the first, a boy aged 6 the second.
                    if (kidsDataInDB != null && kidsDataInDB.size() > 1)
                    {
                        if (createKidData.getKidGender() == KidData.KID_GENDER.BOY)
                        {
                            if (createKidData.getKidAge() <= 5)
                            {
                                kidData.setKidDesktopBackgroundURL("http://storage.example/items/bg_snowmanback.jpg");
                            } else
                            {
                                kidData.setKidDesktopBackgroundURL("http://storage.example/items/bg_Bluesnowbig.jpg");
                            }
                        } else
                        {
                            if (createKidData.getKidAge() <= 5)
                            {
                                kidData.setKidDesktopBackgroundURL("http://items.example/bg_hearts.jpg");
                            } else
                            {
                                kidData.setKidDesktopBackgroundURL("http://storage.example/items/bg_GlitterRed.jpg");
                            }
                        }
                    }

                    kidsDataList.add(kidData);
                    // update the db
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().insertKids(kidsDataList);

                    // Navigation waits for the loading dialog's dismiss callback. The broadcast's
                    // action and extra key are both LOAD_FRAGMENT, and the extra carries a
                    // FragmentData asking for the avatar fragment to enter right to left.
                    mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            FragmentData fragmentData = new FragmentData();
                            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_AVATAR;
                            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                            Intent uiUpdateIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                            uiUpdateIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(uiUpdateIntent);
                        }
                    });
                } else
                {
                    // A null result is routed through onError using the response status error
                    // code.
                    onError(result.getResponseStatus().getErrorCode());
                }
            }

            @Override public void onError(String errorCode)
            {
                // The dialog may come back null for an error code; in both branches the loading
                // dialog is closed and the user stays on the filled-in form.
                final BasicMessageWithButtonDialog errorDialog = BasicMessageWithButtonDialog.createBasicMessageWithButtonDialog(getActivity(), errorCode);

                if (errorDialog != null)
                {
                    errorDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener()
                    {
                        @Override public void onActionButtonClick()
                        {
                            // The action button only closes the dialog; no retry is attempted.
                            errorDialog.closeDialog();
                        }

                        @Override public void onSecondActionButtonClick()
                        {

                        }
                    });

                    errorDialog.openDialog();

                    mLoadingDialog.closeDialog(null);
                } else
                {
                    mLoadingDialog.closeDialog(null);
                }
            }
        });

    }

    private void prepareWallPaperIfNeededBeforeCreatingKidProfile()
    {
        final int[] itemViewLocationOnScreen = new int[2];
        // Index 1 of the array is the button's vertical position on screen, which places the
        // loading dialog.
        mCreateKidAccountButton.getLocationOnScreen(itemViewLocationOnScreen);

        mLoadingDialog.setLocationOnScreen(itemViewLocationOnScreen[1]);
        // Opened before the request starts, so every callback path above has an open dialog to
        // close.
        mLoadingDialog.openDialog();
        startCreateKidProfile();
    }

    /**
     * Must be called before onViewCreated for the progress bar update to happen.
     */
    public void setRegistrationFlowFragmentListener(RegistrationFlowFragment.RegistrationFlowFragmentListener registrationFlowFragmentListener)
    {
        mRegistrationFlowFragmentListener = registrationFlowFragmentListener;
    }
}
