/*
 * Collects a child's name, birth month and year, and gender, then registers the child under the
 * current parent account and moves on to the screen that completes that child's setup. Each input
 * shows a check-mark image when it is valid, and the create button reads those marks' visibility
 * rather than checking the fields again. A click starts a background task that adds the child. On
 * success a second task logs the parent in again to fetch the updated child list, saves it, and
 * opens CompleteRegistrationActivity with the newest child's id. The _onCreateButtonClick flag
 * blocks a second submission until either task finishes or Back cancels it, and onResume clears
 * every field to its default.
 */
package com.dorlebex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.Registration;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.login.Login;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CreateKidActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult when opening CompleteRegistrationActivity;
     * onActivityResult does not compare it and reacts to any RESULT_OK result.
     */
    public static final int CREATE_KID_ACTIVITY = 0;
    /**
     * Boolean extra read from the returned result Intent; when it is true this screen closes
     * itself after the registration screen returns.
     */
    public static final String FINISH_ON_EXIT_EXTRA = "finish_on_exit_extra";
    /**
     * Extras placed on the Intent that opens the completion screen: the newest kid's id, the
     * gender as a boolean (true meaning male), and the trimmed name.
     */
    public static final String KID_ID_EXTRA = "kid_id_extra";
    public static final String KID_GENDER_EXTRA = "kid_gender_extra";
    public static final String KID_NAME_EXTRA = "kid_name_extra";

    private Spinner _birthDayMonthSpinner;
    private Spinner _birthDayYearSpinner;
    private EditText _kidNameEditText;
    private ImageView _kidNameOKImageView;
    private ImageView _birthDayOKImageView;
    private ImageView _genderOKImageView;
    private ImageView _maleImageView;
    private ImageView _femaleImageView;
    private ImageView _femaleGenderImageView;
    private ImageView _maleGenderImageView;

    /**
     * Parent credentials come from the launching Intent's extras or, when there are no extras,
     * from the stored parent in the data repository; email and password are used to log in again
     * after the kid is added.
     */
    private String _userId;
    private String _userEmail;
    private String _userPassword;
    /**
     * Set when a create request starts and cleared when the flow ends or is cancelled, so repeated
     * clicks while a request runs start no new task.
     */
    private boolean _onCreateButtonClick;
    /**
     * When true, the header action button finishes this screen instead of opening
     * FlowManagerActivity; the value is also forwarded to the completion screen.
     */
    private boolean _finishActivityOnExit;

    /**
     * Spinner positions, where position 0 is the placeholder entry, so both indexes must be above
     * 0 for the birth date to count as chosen. _selectedMonth is the month position as text, so
     * position 1 becomes "1".
     */
    private int _selectedMonthIndex;
    private String _selectedMonth;
    private int _selectedYearIndex;
    private String _selectedYear;
    /**
     * Gender defaults to male, but the gender check mark stays hidden until an avatar is tapped,
     * so a gender must still be picked explicitly.
     */
    private boolean _isMale = true;
    private ImageView _kidAcountButton;
    /**
     * Holds whichever task is running: first the add-kid task, which is replaced by the follow-up
     * login task; Back cancels the one held here.
     */
    private AsyncTask<Void, Void, Void> _createKidAsyncTask;
    private static final String TAG = CreateKidActivity.class.getName();
    /**
     * Only the month and year are asked for, so every birth date is sent with day 1.
     */
    private static final String DEFAULT_BIRTH_DAY = "1";
    private static final String DATE_SEPARATOR = "/";

    private static final int MAX_KID_AGE = 16;

    /**
     * Shows the name check mark as soon as the field holds any character, spaces included; the
     * focus listener below checks again with the trimmed text when focus leaves.
     */
    TextWatcher checkAtLeastOneNameCharacter = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0)
                _kidNameOKImageView.setVisibility(View.VISIBLE);
            else
                _kidNameOKImageView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A new Bundle is passed to the base class instead of savedInstanceState; it carries only
        // the full-screen flag, and only on larger screens.
        Bundle extras = new Bundle();
        // Normal-size screens are locked to portrait; every other size class is locked to
        // landscape and asks the base class to hide the title.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // on a normal screen device ...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            extras.putBoolean("full_screen_no_title", true);
        }
        super.onCreate(extras);

        DorlebexApplication.global().getTracker().trackEvent("create_kid_view");

        setContent(R.layout.create_kid_account_layout);

        // Keeps the keyboard closed when the screen opens so it does not cover the spinners.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _userId = bundle.getString("user_id_extra");
            _userEmail = bundle.getString("user_email_extra");
            _userPassword = bundle.getString("user_password_extra");
            _finishActivityOnExit = bundle.getBoolean("back_to_desktop_activity_extra");
        } else {
            LoginResponse.Parent parent = _dataRepository.getParent();
            if (parent != null) {
                _userId = parent.getUserID();
                _userEmail = parent.getEmail();
                _userPassword = parent.getPassword();
            }
        }

        DorlebexHeaderView headerView = (DorlebexHeaderView) findViewById(R.id.kid_account_header_view);
        headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {
            @Override
            public void onIconClick() {
                //no need to implement;
            }

            @Override
            public void onActionButtonClick() {
                if (_finishActivityOnExit)
                    finish();
                else {
                    Intent i = new Intent(CreateKidActivity.this, FlowManagerActivity.class);
                    startActivity(i);
                }
            }
        });

        _kidNameEditText = (EditText) findViewById(R.id.kid_account_name_edit_text);
        _kidNameEditText.addTextChangedListener(checkAtLeastOneNameCharacter);
        _birthDayMonthSpinner = (Spinner) findViewById(R.id.kid_account_birth_date_month_spinner);
        _birthDayYearSpinner = (Spinner) findViewById(R.id.kid_account_birth_date_year_spinner);
        _kidNameOKImageView = (ImageView) findViewById(R.id.kid_account_name_button);
        _birthDayOKImageView = (ImageView) findViewById(R.id.kid_account_birth_date_button);
        _genderOKImageView = (ImageView) findViewById(R.id.kid_acount_gender_button);
        _maleGenderImageView = (ImageView) findViewById(R.id.kid_account_select_avatar_male_background);
        _femaleGenderImageView = (ImageView) findViewById(R.id.kid_account_select_avatar_female_background);
        _maleImageView = (ImageView) findViewById(R.id.kid_account_select_avatar_male);
        _femaleImageView = (ImageView) findViewById(R.id.kid_account_select_avatar_female);

        _kidNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The check runs only when focus is lost; trimming here hides the mark for a name
                // made only of spaces, while the TextWatcher shows it again on the next edit.
                if (!hasFocus) {
                    if (isAtLeastOneCharacter(_kidNameEditText.getText().toString().trim()))
                        _kidNameOKImageView.setVisibility(View.VISIBLE);
                    else
                        _kidNameOKImageView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping an avatar closes the keyboard, shows the gender check mark and highlights only
        // the chosen avatar's background; INVISIBLE keeps the other background's space, so the
        // layout does not shift.
        _maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                if (!_genderOKImageView.isShown())
                    _genderOKImageView.setVisibility(View.VISIBLE);
                _maleGenderImageView.setVisibility(View.VISIBLE);
                _femaleGenderImageView.setVisibility(View.INVISIBLE);
                _isMale = true;
            }
        });

        _femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                if (!_genderOKImageView.isShown())
                    _genderOKImageView.setVisibility(View.VISIBLE);
                _maleGenderImageView.setVisibility(View.INVISIBLE);
                _femaleGenderImageView.setVisibility(View.VISIBLE);
                _isMale = false;
            }
        });

        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.month_array,
                        android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        _birthDayMonthSpinner.setAdapter(adapter);
        _birthDayMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The month number sent is the position itself, with entry 0 acting as
                // placeholder; for example position 3 gives "3".
                _selectedMonthIndex = position;
                _selectedMonth = Integer.toString(position);
                // The birth date mark needs both spinners past their placeholder; each listener
                // checks both because either spinner can change last.
                if (_selectedMonthIndex > 0 && _selectedYearIndex > 0)
                    _birthDayOKImageView.setVisibility(View.VISIBLE);
                else
                    _birthDayOKImageView.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adding the year entries to year spinner
        final List<CharSequence> years = new ArrayList<CharSequence>();
        // The year list is a placeholder prompt at position 0 followed by 15 years counting down
        // from the current one: if the current year is Y, position 1 is Y and position 15 is Y-14.
        years.add(getText(R.string.select_year));
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        for (int i = 0; i < 15; i++) {
            years.add(Integer.toString(year));
            year--;
        }
        ArrayAdapter<CharSequence> yearAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, years);
        // Specify the layout to use when the list of choices appears
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the year spinner
        _birthDayYearSpinner.setAdapter(yearAdapter);

        // Returning false lets the spinner still handle the touch and open its list; the listener
        // only closes the keyboard first.
        _birthDayMonthSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        _birthDayYearSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        _birthDayYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Guards the lookup so _selectedYearIndex and _selectedYear change only for a
                // position inside the list.
                if (years != null && years.size() > position) {
                    _selectedYearIndex = position;
                    try {
                        _selectedYear = years.get(position).toString();
                    } catch (Exception e) {
                    }
                }
                if (_selectedMonthIndex > 0 && _selectedYearIndex > 0)
                    _birthDayOKImageView.setVisibility(View.VISIBLE);
                else
                    _birthDayOKImageView.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set up initial kid account button.
        _kidAcountButton = (ImageView) findViewById(R.id.kid_acount_button);
        // Validation reads the check marks' visibility, so a field counts as valid only while its
        // mark is shown; isShown also requires every parent view to be visible.
        _kidAcountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent untrimmed here, while the trimmed name is forwarded to the next
                // screen.
                final String name = _kidNameEditText.getText().toString();
                String gender;
                if (_isMale) {
                    gender = "M";
                } else {
                    gender = "F";
                }
                if (!_kidNameOKImageView.isShown()) {
                    Toast.makeText(CreateKidActivity.this, getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                    _kidAcountButton.setClickable(true);
                } else if (!_birthDayOKImageView.isShown()) {
                    Toast.makeText(CreateKidActivity.this, getString(R.string.invalid_birthday), Toast.LENGTH_SHORT).show();
                    _kidAcountButton.setClickable(true);
                } else if (!_genderOKImageView.isShown()) {
                    Toast.makeText(CreateKidActivity.this, getString(R.string.invalid_gender), Toast.LENGTH_SHORT).show();
                    _kidAcountButton.setClickable(true);
                } else if (!_onCreateButtonClick) {
                    _onCreateButtonClick = true;
                    final String kidGender = gender;

                    _createKidAsyncTask = new AsyncTask<Void, Void, Void>() {
                        Result kidResult = null;

                        // The progress dialog and the disabled inputs cover the network call;
                        // onPostExecute enables the inputs again.
                        protected void onPreExecute() {
                            showProgressBar(getString(R.string.connecting), getString(R.string.app_name));
                            enableInputs(false);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            Registration registration = new Registration();

                            // The birth date string is day/month/year, for example "1/3/" plus the
                            // year for the third month entry.
                            kidResult = registration.addKid(_userId, name, createBirthDay(DEFAULT_BIRTH_DAY, _selectedMonth, _selectedYear), kidGender);


                            if (isCancelled()) {
                            }
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            if (kidResult != null) {
                                if (kidResult.isSuccess()) {
                                    DorlebexApplication application = (DorlebexApplication) getApplication();
                                    application.setIsKidAdded(true);
                                    // After a successful add, the parent is logged in again to
                                    // fetch a kid list that includes the new kid; the progress bar
                                    // and _onCreateButtonClick stay set until this second task
                                    // finishes.
                                    _createKidAsyncTask = new AsyncTask<Void, Void, Void>() {
                                        Result loginResult = null;
                                        ArrayList<Kid> kids;

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            Login login = new Login(getApplicationContext());
                                            // Falls back to the stored parent credentials when the
                                            // launching Intent did not provide them.
                                            if (_userEmail == null || _userPassword == null) {
                                                LoginResponse.Parent parent = _dataRepository.getParent();
                                                if (parent != null) {
                                                    _userEmail = parent.getEmail();
                                                    _userPassword = parent.getPassword();
                                                }
                                            }

                                            loginResult = login.doLogin(_userEmail, _userPassword);
                                            kids = login.getKids();

                                            return null;
                                        }


                                        protected void onPostExecute(Void result) {
                                            hideProgressBar();
                                            _onCreateButtonClick = false;
                                            if (loginResult != null) {
                                                if (loginResult.isSuccess()) {
                                                    if (kids != null) {
                                                        _dataRepository.saveKids(kids, _userId);
                                                        _activeKid = _dataRepository.getActiveKid(_userId);
                                                        Intent intent = new Intent(CreateKidActivity.this, CompleteRegistrationActivity.class);
                                                        // The newest kid is taken to be the last entry of
                                                        // the returned list.
                                                        intent.putExtra(KID_ID_EXTRA, kids.get(kids.size() - 1).getId());
                                                        intent.putExtra(KID_GENDER_EXTRA, _isMale);
                                                        intent.putExtra(KID_NAME_EXTRA, _kidNameEditText.getText().toString().trim());
                                                        intent.putExtra("back_to_desktop_activity_extra", _finishActivityOnExit);
                                                        intent.putExtra("user_id_extra", _userId);
                                                        // The completion screen's result comes back in
                                                        // onActivityResult, which may close this screen.
                                                        startActivityForResult(intent, CREATE_KID_ACTIVITY);
                                                    }
                                                } else {
                                                    // A login failure shows the server's error text in a
                                                    // dialog whose exit button only closes it.
                                                    final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(CreateKidActivity.this, "",
                                                            loginResult.getErrorMessage(), getString(R.string.dialog_contact));
                                                    errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {
                                                        @Override
                                                        public void onClick() {
                                                            errorNotificationDialog.exit();
                                                        }
                                                    });
                                                    errorNotificationDialog.show();
                                                }
                                            }
                                        }
                                    }.execute();

                                } else {
                                    final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(CreateKidActivity.this, "", kidResult.getErrorMessage(), getString(R.string.dialog_contact));
                                    errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {
                                        @Override
                                        public void onClick() {
                                            errorNotificationDialog.exit();
                                        }
                                    });
                                    errorNotificationDialog.show();
                                }
                            }
                            // When the add fails or gives no result, the progress bar and click
                            // flag are reset here; on success they are left for the login task to
                            // reset.
                            if (kidResult == null || !kidResult.isSuccess()) {
                                hideProgressBar();
                                _onCreateButtonClick = false;
                            }
                            // Inputs are enabled again in every case, even while the login task is
                            // still running.
                            enableInputs(true);
                        }
                    };
                    _createKidAsyncTask.execute();
                }
            }
        });

    }

    /**
     * Any view attached to the window can supply its token; the name field's token is used here.
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_kidNameEditText.getWindowToken(), 0);
    }

    /**
     * Joins the parts with "/" in day, month, year order, so day "1", month "3" and year y give
     * "1/3/y".
     */
    protected String createBirthDay(String day, String month, String year) {
        StringBuilder date = new StringBuilder();
        date.append(day).append(DATE_SEPARATOR).append(month).append(DATE_SEPARATOR).append(year);
        return date.toString();
    }

    /**
     * Check if user has inserted at least one character.
     *
     * @param name - the kid name.
     * @return - true if kid name has at least one character, else false.
     */
    protected boolean isAtLeastOneCharacter(String name) {
        // Returns false for null as well as for empty text: a null name throws
        // NullPointerException on length(), which is caught and leaves result false.
        boolean result = false;
        try {
            if (name.length() > 0) {
                result = true;
            }
        } catch (NullPointerException e) {
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Inputs are enabled again whenever the screen is left, so they are not still disabled on
        // return.
        enableInputs(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a timed analytics event tagged with guest or registered status; onStop ends it.
        HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
        if (DorlebexApplication.getIsGuestMode())
            eventArgsHashMap.put("User Status", "Guest Mode");
        else
            eventArgsHashMap.put("User Status", "Registered User");
        eventArgsHashMap.put("Referral", "ANDROID_MARKET");
        FlurryAgent.logEvent("Add New Kid", eventArgsHashMap, true);

        DorlebexApplication application = (DorlebexApplication) getApplication();
        // An application-level flag lets another screen ask this one to close when it returns to
        // the foreground; the reset below still runs on the finishing instance.
        if (application.finishThisActivity()) {
            finish();
        }

        // Reset fields to default values.
        _kidNameEditText.setText("");
        _birthDayMonthSpinner.setSelection(0);
        _birthDayYearSpinner.setSelection(0);
        _kidNameOKImageView.setVisibility(View.GONE);
        _birthDayOKImageView.setVisibility(View.GONE);
        _genderOKImageView.setVisibility(View.GONE);
        _maleGenderImageView.setVisibility(View.INVISIBLE);
        _femaleGenderImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("Add New Kid");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with FINISH_ON_EXIT_EXTRA set to true closes this screen; other results
        // leave the form showing.
        if (resultCode == RESULT_OK && data != null) {
            boolean finishOnExit = data.getBooleanExtra(FINISH_ON_EXIT_EXTRA, false);
            if (finishOnExit) {
                finish();
            }
        }

    }

    /**
     * Only the name field and the two spinners are toggled; the avatars and the create button stay
     * clickable, and _onCreateButtonClick blocks a double submission instead.
     */
    private void enableInputs(boolean isEnable) {
        _kidNameEditText.setEnabled(isEnable);
        _birthDayMonthSpinner.setEnabled(isEnable);
        _birthDayYearSpinner.setEnabled(isEnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back while the progress bar shows cancels the running task and restores the form instead
        // of leaving the screen; after cancel(true), that task's onPostExecute is not called.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && progressBarIsShowing()) {
            _createKidAsyncTask.cancel(true);
            _onCreateButtonClick = false;
            enableInputs(true);
            hideProgressBar();
            handled = true;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
