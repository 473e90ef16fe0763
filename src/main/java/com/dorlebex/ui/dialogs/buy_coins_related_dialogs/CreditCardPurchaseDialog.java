/*
 * Shows a modal dialog where the user enters a card holder name, card number, security code,
 * expiry month and year, a country and, for the two codes "us" and "ca", a state, and then buys
 * the chosen coin plan through the store API. The constructor inflates the layout and runs
 * initDialog, which wires input filters, the date picker and the spinners, and starts a background
 * load of the country and state lists that fills the country spinner when it finishes. Text
 * watchers, spinner listeners and the date picker set boolean flags that getCreditCardDetails
 * checks before it builds a ShoperData. startBuyingProcess turns that ShoperData into an ordered
 * string list for createSubsription. On success the active kid's coin balance is written to the
 * kids table and the session, and a local broadcast asks the UI to refresh the balance.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.CountryData;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlanItem;
import com.dorlebex.lib.store.data_infrastructure.ShoperCreditCardData;
import com.dorlebex.lib.store.data_infrastructure.ShoperData;
import com.dorlebex.lib.store.data_infrastructure.StateData;
import com.dorlebex.lib.store.data_infrastructure.SubscriptionItem;
import com.dorlebex.lib.store.server_connect.api.DorlebexStoreAPIManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.DorlebexEditText;
import com.dorlebex.ui.dialogs.BaseDialog;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Card purchase dialog for one PurchasePlanItem. The optional ShoperCreditCardData only supplies
 * the shopper id sent with the purchase; the card fields always come from the inputs. The states
 * of "us" and "ca" are kept as two inner lists, at index 0 and 1, in the same order as the codes
 * in the state request.
 */
public class CreditCardPurchaseDialog extends BaseDialog {

    // STATE ID THAT RETURN FROM SERVER WHEN NO SELECTION MADE
    public static final String BLANK_STATE_ID = "-1";

    // COUNTRY ID THAT MEANS US
    public static final String COUNTRY_STATE_DIVIDER_1         = "us";

    // COUNTRY ID THAT MEANS CANADA
    public static final String COUNTRY_STATE_DIVIDER_2         = "ca";

    private final String TAG = "PasswordDialog";

    /**
     * Cast to Activity in openDialog and closeDialog, so the context passed to the constructor
     * must be an Activity.
     */
    private Context mContext;
    private View mRootView;

    /**
     * UI Views
     */
    private TextView                    expirationDate;
    private DorlebexEditText               firstNameEditText;
    private DorlebexEditText               lastNameEditText;
    private DorlebexEditText               cardNumnerEditText;
    private DorlebexEditText               cvvEditText;
    private Spinner                     mCountrySpinner;
    private Spinner                     mStateSpinner;
    private CheckBox                    saveInfoCheckBox;
    private DorlebexLoadingDialog          mDorlebexLoadingDialog;
    /**
     * Position in the sorted country list of the entry whose lower-cased id is "us". It stays 0
     * when no entry matches, and setCountryAdapter selects it as the first country shown.
     */
    private int                         mUSACountryIndex;

    /**
     * HOLDS CURRENT SELECTED COUNTRY DATA
     */
    private CountryData           mSelectedCountryData;

    /**
     * HOLDS CURRENT SELECTED STATE DATA
     */
    private StateData             mSelectedStateData;

    /**
     * HOLDS DATA ITEM REPRESENTING COIN PLAN THAT USER CHOOSE TO BUY
     */
    private PurchasePlanItem mPurchasePlanItem;

    /**
     * Month and year are kept as strings, and the month is 1-based. Both stay null until a date is
     * picked in the picker or restored from a Bundle.
     */
    private String                      mSelectedMonth;
    private String                      mSelectedYear;
    /**
     * Null until the background load returns a non-empty list. Its positions line up with the
     * entries of mAdapter, so spinner positions index straight into it.
     */
    private ArrayList<CountryData>      mCountryDataArrayList;

    /**
     * HOLDS THE STATES OF THE CURRENT SELECTED COUNTRY
     */
    private ArrayList<StateData>        mCurrentStateArrayList;
    /**
     * Outer index 0 holds the states for "us" and index 1 the states for "ca", following the order
     * of the codes array in loadCountriesAndStatesData.
     */
    private ArrayList<ArrayList<StateData>> mStateDataDoubleArrayList;

    /**
     * UI ERROR VERIFICATION FLAGS FOR CREDIT CARD DETAIL INPUT
     */
    private boolean                     mIsCardNumberOK;
    private boolean                     mIsVerificationNumberOK;
    /**
     * Set to true only by the date picker callback and never set back to false.
     */
    private boolean                     mIsExpirationDateOK;
    /**
     * Set to true by any country selection, so it stays false only while no country has been
     * selected yet.
     */
    private boolean                     mIsCountryOK;
    /**
     * True for countries outside "us" and "ca". For those two it is true only once a state whose
     * id is not BLANK_STATE_ID is selected.
     */
    private boolean                     mIsStateOK;
    /**
     * Used only to delay the restore of the spinner positions.
     */
    private GeneralUtils.StaticHandler  handler;

    /**
     * Filled on the worker thread by setCountrySpinnerContent and attached on the UI thread by
     * setCountryAdapter.
     */
    private ArrayAdapter<String>        mAdapter;

    /**
     * SAVED SHOPER DATA, ITS SHOPER ID IS SENT WITH THE PURCHASE (MAY BE NULL)
     */
    private ShoperCreditCardData mCreditCardData;

    /**
     * The dialog can be cancelled with back but not by touching outside it. mContext and mRootView
     * must both be set before initDialog, because every init step looks its views up in mRootView
     * and several steps use mContext.
     */
    @SuppressWarnings("deprecation")
    public CreditCardPurchaseDialog(Context context, PurchasePlanItem purchasePlanItem, ShoperCreditCardData creditCardData) {
        super(context, R.style.BlackSemiTransparentBackground);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // A window feature must be requested before content is added, so this call has to stay
        // ahead of setContentView; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the dialog window from being resized or panned when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        this.handler = new GeneralUtils.StaticHandler();
        this.mCreditCardData = creditCardData;
        this.mPurchasePlanItem = purchasePlanItem;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mRootView = inflater.inflate(R.layout.credit_card_purchase_dialog_layout, null, false);
        setContentView(mRootView);
        initDialog();

        if(creditCardData != null)
            AppLogger.printWarningLog("SHOPER ID :", creditCardData.getShoperID() + "");
        // On every dismiss the action-bar block is put back. This pairs with unBlockOnlyActionBar
        // in openDialog.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().blockOnlyActionBar();

            }
        });

    }

    /**
     * Views are looked up first, then labels are filled, then the background load starts. The
     * load's completion calls setCountryAdapter and restoreCreditCardFieldsViewState, which use
     * the spinners and fields found here. The loading dialog is created after the load starts;
     * onPostExecute runs on the UI thread after the constructor has returned.
     */
    @Override
    protected void initDialog() {

        initTextViews();

        initFirstNameEditText();

        initLastNameEditText();

        initCardNumberEditText();

        initVerificationNumberEditText();

        initDatePickerWidget();

        initBuyButton();

        initSpinners();

        setDialogData();

        loadCountriesAndStatesData();

        initDorlebexLoadingDialog();

        initXButton();

    }

    /**
     * The close image calls closeDialog, which also hides the loading dialog if it is open.
     */
    private void initXButton() {
        View closeButton = mRootView.findViewById(R.id.XButtonImageView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

    }

    /**
     * Created once per purchase dialog. startBuyingProcess opens it, and each purchase path closes
     * it again.
     */
    private void initDorlebexLoadingDialog() {

        mDorlebexLoadingDialog = new DorlebexLoadingDialog(mContext);

    }

    /**
     * The label shows a localized prefix, a space and the active session kid's name. The checkbox
     * found here is read by getCreditCardDetails and by the save and restore methods.
     */
    private void initTextViews() {

        DosisTextView kidNameTextView = (DosisTextView) mRootView.findViewById(R.id.KidNameTextView);
        kidNameTextView.setText(getContext().getString(R.string.credit_card_dialog_For_text) + " "
                + DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getKidName());

        saveInfoCheckBox = (CheckBox) mRootView.findViewById(R.id.SaveCreditCardInfoCheckBox);
    }

    /**
     * The first name field allows only spaces, apostrophes and ASCII letters. onTextChanged checks
     * only the character at the start of each change and removes it when it is not allowed. For
     * example, typing "3" after "Ann" gives start 3, the "3" is dropped and the text goes back to
     * "Ann". When several characters are pasted at once, only the first of them is checked there.
     */
    private void initFirstNameEditText() {
        firstNameEditText = (DorlebexEditText) mRootView.findViewById(R.id.firstNameEditText);
        TextWatcher watcher = new TextWatcher() {
            final String allowedCharacters = " 'abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When a change leaves nothing at start, for example a backspace on the last
                // character, there is no new character to check.
                if (!(s == null || s.length() <= start)) {
                    boolean bad = false;
                    if (!allowedCharacters.contains(Character.toString(s.charAt(start)))) {
                        bad = true;
                    }
                    if (bad) {
                        String text = firstNameEditText.getText().toString();
                        // Removes exactly the character at start. setText calls this watcher again
                        // with start 0, and the remaining first character passes, so the filtering
                        // does not loop.
                        firstNameEditText.setText(text.substring(0, start) + text.substring(start + 1));
                        int pos = firstNameEditText.length();
                        // setText resets the cursor, so it is placed at the end of the text again.
                        Selection.setSelection(firstNameEditText.getText(), pos);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Checks the whole text again, but only writes a log entry. Neither name field has a
            // validation flag, so getCreditCardDetails accepts any name, including an empty one.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() <= 0) {
                    AppLogger.printInfoLog("Tami", "First Name Wrong");
                    return;
                }
                String allStrings = s.toString();
                boolean bad = false;
                for (int i = 0; i < allStrings.length(); i++) {
                    if (allowedCharacters.contains(Character.toString(allStrings.charAt(i)))) {
                    } else {
                        bad = true;
                        break;
                    }
                }
                if (bad) {
                } else {
                    AppLogger.printInfoLog("Tami", "First Name OK");
                }
            }
        };
        firstNameEditText.addTextChangedListener(watcher);
    }

    /**
     * Same filter as the first name field: spaces, apostrophes and ASCII letters, with the result
     * only logged after each change.
     */
    private void initLastNameEditText() {
        lastNameEditText = (DorlebexEditText) mRootView.findViewById(R.id.lastNameEditText);
        TextWatcher watcher = new TextWatcher() {
            final String allowedCharacters = " 'abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(s == null || s.length() <= start)) {
                    boolean bad = false;
                    if (!allowedCharacters.contains(Character.toString(s.charAt(start)))) {
                        bad = true;
                    }
                    if (bad) {
                        String text = lastNameEditText.getText().toString();
                        lastNameEditText.setText(text.substring(0, start) + text.substring(start + 1));
                        int pos = lastNameEditText.length();
                        Selection.setSelection(lastNameEditText.getText(), pos);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() <= 0) {
                    AppLogger.printInfoLog("Tami", "Last Name Wrong");
                    return;
                }
                String allStrings = s.toString();
                boolean bad = false;
                for (int i = 0; i < allStrings.length(); i++) {
                    if (allowedCharacters.contains(Character.toString(allStrings.charAt(i)))) {
                    } else {
                        bad = true;
                        break;
                    }
                }
                if (bad) {
                } else {
                    AppLogger.printInfoLog("Tami", "Last Name OK");
                }
            }
        };
        lastNameEditText.addTextChangedListener(watcher);
    }

    /**
     * The card number field allows digits only, filtered the same way as the name fields.
     * afterTextChanged sets mIsCardNumberOK to false when the field is empty and to true when
     * every character is a digit. No length check is made.
     */
    private void initCardNumberEditText() {

        cardNumnerEditText = (DorlebexEditText) mRootView.findViewById(R.id.cardNumnerEditText);
        TextWatcher watcher = new TextWatcher() {
            final String allowedCharacters = "0123456789";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(s == null || s.length() <= start)) {
                    boolean bad = false;
                    if (!allowedCharacters.contains(Character.toString(s.charAt(start)))) {
                        bad = true;
                    }
                    if (bad) {
                        String text = cardNumnerEditText.getText().toString();
                        cardNumnerEditText.setText(text.substring(0, start) + text.substring(start + 1));
                        int pos = cardNumnerEditText.length();
                        Selection.setSelection(cardNumnerEditText.getText(), pos);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field turns the flag off again, so an emptied number blocks the
                // purchase with the invalid-number toast.
                if (s == null || s.length() <= 0) {
                    mIsCardNumberOK = false;
                    return;
                }
                String allStrings = s.toString();
                boolean bad = false;
                for (int i = 0; i < allStrings.length(); i++) {
                    if (allowedCharacters.contains(Character.toString(allStrings.charAt(i)))) {
                    } else {
                        bad = true;
                        break;
                    }
                }
                // When a non-digit is present the flag keeps the value it already had.
                if (bad) {
                } else {
                   mIsCardNumberOK = true;
                }
            }
        };

        cardNumnerEditText.addTextChangedListener(watcher);

    }

    /**
     * The security code field uses the same digits-only filter and drives mIsVerificationNumberOK:
     * false when empty, true when all digits. No length check is made.
     */
    private void initVerificationNumberEditText() {

        cvvEditText = (DorlebexEditText) mRootView.findViewById(R.id.cvvEditText);
        TextWatcher watcher = new TextWatcher() {
            final String allowedCharacters = "0123456789";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(s == null || s.length() <= start)) {
                    boolean bad = false;
                    if (!allowedCharacters.contains(Character.toString(s.charAt(start)))) {
                        bad = true;
                    }
                    if (bad) {
                        String text = cvvEditText.getText().toString();
                        cvvEditText.setText(text.substring(0, start) + text.substring(start + 1));
                        int pos = cvvEditText.length();
                        Selection.setSelection(cvvEditText.getText(), pos);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() <= 0) {
                    mIsVerificationNumberOK = false;
                    return;
                }
                String allStrings = s.toString();
                boolean bad = false;
                for (int i = 0; i < allStrings.length(); i++) {
                    if (allowedCharacters.contains(Character.toString(allStrings.charAt(i)))) {
                    } else {
                        bad = true;
                        break;
                    }
                }
                if (bad) {
                } else {
                    mIsVerificationNumberOK = true;
                }
            }
        };
        cvvEditText.addTextChangedListener(watcher);
    }

    private void initDatePickerWidget() {

        // Tapping the expiry label opens a picker that starts at today's date. The picker reports
        // a 0-based month, so monthOfYear 11 is stored as "12". The label shows month/year, and
        // the expiry flag is set.
        expirationDate = (TextView) mRootView.findViewById(R.id.expirationDate);

        expirationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR); // current year
                int month = c.get(Calendar.MONTH); // current month
                int day = c.get(Calendar.DAY_OF_MONTH); // current day

                SimpleDatePickerDialog simpleDatePcikerDialog = new SimpleDatePickerDialog(mContext, 0, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker dateDicker, int year, int monthOfYear, int dayOfMonth) {
                        // set month and year value in the text view
                        expirationDate.setText((monthOfYear + 1) + "/" + year);
                        mSelectedMonth  = String.valueOf(monthOfYear+1);
                        mSelectedYear   = String.valueOf(year);
                        mIsExpirationDateOK = true;
                    }
                }, year, month, day);

                simpleDatePcikerDialog.show();
            }
        });
    }

    /**
     * Fills the balance, plan and price labels. Parse failures are logged and leave the value at
     * 0. For example, a balance of 150 and a plan amount of "500" show 150 and 650, while a
     * non-numeric plan amount shows 150 as both the current and the new balance. The plan amount
     * label shows the raw string either way.
     */
    private void setDialogData() {

        int currentBalanceNumber = 0;
        int coinsPlanAmount = 0;

        String kidCurrentBalance = String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance());

        try {
            coinsPlanAmount = Integer.parseInt(mPurchasePlanItem.getCoinsAmount());
        }catch (Exception e){
            AppLogger.printErrorLog(TAG, "Can't parse coins amount: " + e.getMessage());
        }

        try {
            currentBalanceNumber = Integer.parseInt(kidCurrentBalance);
        }catch (Exception e){
            AppLogger.printErrorLog(TAG, "Can't parse current kid balance: " + e.getMessage());
        }


        DosisTextView kidCurrentBalanceTextView = (DosisTextView) mRootView.findViewById(R.id.CurrentBalanceTextView);
        kidCurrentBalanceTextView.setText(String.valueOf(currentBalanceNumber));

        DosisTextView kidNewBalanceTextView = (DosisTextView) mRootView.findViewById(R.id.NewCoinsBalanceTextView);
        kidNewBalanceTextView.setText(String.valueOf(currentBalanceNumber + coinsPlanAmount));

        DosisTextView coinsPlanAmountText = (DosisTextView) mRootView.findViewById(R.id.CoinsPlanAmountTextView);
        coinsPlanAmountText.setText(mPurchasePlanItem.getCoinsAmount());

        DosisTextView priceText = (DosisTextView) mRootView.findViewById(R.id.PriceTextView);
        Spannable priceAmount = new SpannableString(mPurchasePlanItem.getPrice() + " " + mPurchasePlanItem.getCurrency());
        // Shrinks only the currency suffix to 80% of the text size. With price 4.99 and currency
        // "USD" the text is "4.99 USD" and the span covers characters 5 to 8.
        priceAmount.setSpan(new AbsoluteSizeSpan((int) (priceText.getTextSize() * 0.8f)),
                priceAmount.length() - mPurchasePlanItem.getCurrency().length(),
                priceAmount.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(priceAmount);
    }

    /**
     * Shows the dialog only when it is not already showing and the Activity is not finishing, so
     * no window is added for an Activity that is going away. The action bar is unblocked in every
     * case.
     */
    @Override
    public void openDialog() {
        if (!isShowing()) {
            if (!((Activity) mContext).isFinishing()) {
                super.openDialog();
            }
        }

        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().unBlockOnlyActionBar();
    }

    /**
     * The loading dialog is always closed first. The purchase dialog is dismissed only when it is
     * showing and the Activity is not finishing. This makes repeated calls harmless, and the
     * purchase callback does call it more than once.
     */
    @Override
    public void closeDialog() {
        mDorlebexLoadingDialog.closeDialog();

        if (isShowing()) {
            if (!((Activity) mContext).isFinishing()) {
                super.closeDialog();
            }
        }
    }

    private void initBuyButton() {
        View buyButtonContainer = mRootView.findViewById(R.id.BuyButton);
        buyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuyingProcess();
            }
        });
    }

    /**
     * The country listener decides whether a state is needed. Countries other than "us" and "ca"
     * get a placeholder state with an empty id, and the state spinner is hidden but keeps its
     * layout space. "us" and "ca" show the state spinner, clear the state flag until a real state
     * is picked, and load inner list 0 or 1.
     */
    private void initSpinners() {
        mCountrySpinner = (Spinner) mRootView.findViewById(R.id.CountrySpinner);
        mStateSpinner = (Spinner) mRootView.findViewById(R.id.StateSpinner);

        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also runs when setCountryAdapter sets the default selection, so the default
                // country's state list is loaded without any user input.
                mIsCountryOK = true;
                mSelectedCountryData = mCountryDataArrayList.get(position);

                if(!mSelectedCountryData.getCountryID().equals(COUNTRY_STATE_DIVIDER_1) && !mSelectedCountryData.getCountryID().equals(COUNTRY_STATE_DIVIDER_2)){
                    mIsStateOK = true;
                    // The placeholder lets getCreditCardDetails and saveCreditCardFieldsViewState
                    // read a state id for countries that have no states.
                    final StateData fakeState = new StateData();
                    fakeState.setStateID("");
                    mSelectedStateData = fakeState;
                    mStateSpinner.setVisibility(View.INVISIBLE);
                }else{
                    mIsStateOK = false;
                    mStateSpinner.setVisibility(View.VISIBLE);
                    setStateAdapter(mSelectedCountryData.getCountryID().equals(COUNTRY_STATE_DIVIDER_1) ? 0 : 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Replacing the state adapter in setStateAdapter makes the spinner report a new selection,
        // so this listener updates mSelectedStateData and mIsStateOK after every country change.
        mStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedStateData = mCurrentStateArrayList.get(position);

                // An entry whose id equals BLANK_STATE_ID keeps the flag false, so the purchase
                // stops with the invalid-state toast.
                if(mSelectedStateData.getStateID().equals(BLANK_STATE_ID)){
                    mIsStateOK = false;
                }else{
                    mIsStateOK = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs on the background thread. It keeps the list, builds a matching list of names and
     * records the "us" position; the id is lower-cased with Locale.US so "US" also matches. The
     * adapter is only built here; setCountryAdapter attaches it on the UI thread.
     */
    public void setCountrySpinnerContent(ArrayList<CountryData> chosenCountryArrayList) {
        mCountryDataArrayList = chosenCountryArrayList;
        ArrayList<String> countryNameArrayList = new ArrayList<String>();

        for (int i = 0; i < mCountryDataArrayList.size(); i++){
            CountryData currentCountryData = mCountryDataArrayList.get(i);
            countryNameArrayList.add(currentCountryData.getCountryName());
            if(currentCountryData.getCountryID().toLowerCase(Locale.US).equals(COUNTRY_STATE_DIVIDER_1)){
                mUSACountryIndex = i;
            }
        }

        mAdapter = new ArrayAdapter<String>(mContext, R.layout.purchase_credit_card_dialog_spinner_item_layout);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ArrayAdapter.addAll(Collection) exists from API 11, so older versions add the names one
        // at a time.
        if (Build.VERSION.SDK_INT > 10) {
            mAdapter.addAll(countryNameArrayList);
        } else {
            for (String object : countryNameArrayList) {
                mAdapter.add(object);
            }
        }

    }

    /**
     * Stores the outer list as given. Its index meaning comes from the order of the request codes.
     */
    public void setStateSpinnerContent(ArrayList<ArrayList<StateData>> chosenCountryArrayList) {
        mStateDataDoubleArrayList = chosenCountryArrayList;
    }

    private void setStateAdapter(int usOrCanadaIndex){
        // Nothing is built while mStateDataDoubleArrayList is unset; otherwise it needs an entry at
        // the given index. It is only filled when the state request returned a non-empty list.
        if (mStateDataDoubleArrayList == null) {
            return;
        }
        mCurrentStateArrayList = mStateDataDoubleArrayList.get(usOrCanadaIndex);
        ArrayList<String> statesNameArrayList = new ArrayList<String>();

        for (int i = 0; i < mCurrentStateArrayList.size(); i++){
            StateData currentStateData = mCurrentStateArrayList.get(i);

            // Overwrites the name of the blank entry in the shared StateData object with the hint
            // text, so the hint stays in place for later calls on the same list.
            if(currentStateData.getStateID().equals(BLANK_STATE_ID)){
                currentStateData.setStateName(mContext.getString(R.string.credit_card_verificatino_hint));
            }
            statesNameArrayList.add(currentStateData.getStateName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.purchase_credit_card_dialog_spinner_item_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (Build.VERSION.SDK_INT > 10) {
            adapter.addAll(statesNameArrayList);
        } else {
            for (String object : statesNameArrayList) {
                adapter.add(object);
            }
        }

        // Setting a new adapter resets the spinner's selection, which in turn triggers the state
        // listener.
        mStateSpinner.setAdapter(adapter);
    }

    /**
     * Must run on the UI thread after setCountrySpinnerContent. Selecting mUSACountryIndex fires
     * the country listener, which can set up the matching state list.
     */
    public void setCountryAdapter() {
        mCountrySpinner.setAdapter(mAdapter);
        mCountrySpinner.setSelection(mUSACountryIndex);
    }

    /**
     * Both requests run one after the other on a worker thread. The results are kept in the task's
     * fields, which onPostExecute reads on the UI thread. The countries are sorted before
     * setCountrySpinnerContent so that mUSACountryIndex and the adapter positions refer to the
     * sorted order. Empty or null results leave the spinners unset.
     */
    private void loadCountriesAndStatesData() {

        AsyncTask<Void, Void, Void> payPalCountryOptionAsyncTask = new AsyncTask<Void, Void, Void>() {

            private ArrayList<CountryData>          countryResult;
            private ArrayList<ArrayList<StateData>> stateResult;

            @Override
            protected Void doInBackground(Void... params) {
                Thread.currentThread().setName("loadingCountrySpinnerContentAsyncTask");

                DorlebexStoreAPIManager dorlebexStoreAPIMamager = DorlebexApplication.getApplicationInstance().getDorlebexStoreAPIMamager();

                countryResult = dorlebexStoreAPIMamager.getPlimusCountryData();
                // The order of this array fixes the outer state index: 0 for "us" and 1 for "ca".
                // The callers of setStateAdapter rely on it.
                String[] codes = {COUNTRY_STATE_DIVIDER_1, COUNTRY_STATE_DIVIDER_2};
                stateResult = dorlebexStoreAPIMamager.getPlimusStateData(codes);

                if (countryResult != null && countryResult.size() > 0) {
                    sortCountriesList(countryResult);
                    setCountrySpinnerContent(countryResult);
                }

                if(stateResult != null && stateResult.size() > 0) {
                    setStateSpinnerContent(stateResult);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (countryResult != null && countryResult.size() > 0) {
                    setCountryAdapter();
                }

                restoreCreditCardFieldsViewState(null);
            }
        };

        // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared queue, so the
        // thread pool executor is named explicitly. This keeps the load from waiting behind other
        // tasks.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            payPalCountryOptionAsyncTask.execute();
        } else {
            payPalCountryOptionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Keeps the first four characters and replaces each later one with "0", so the length is
     * preserved. For example, "4111222233334444" becomes "4111000000000000". A number of four
     * characters or fewer yields null. The result is sent as the card type.
     */
    private String prepareCardNumberForServerCardTypeDetection(String originalCardNumber){
        String cardNumberDetectionPassword = null;
        if(originalCardNumber.length() > 4){
            cardNumberDetectionPassword = "";
            for (int i = 0; i < originalCardNumber.length(); i++){
                if(i < 4){
                    cardNumberDetectionPassword += originalCardNumber.charAt(i);
                }else{
                    cardNumberDetectionPassword += "0";
                }
            }
        }
        return cardNumberDetectionPassword;
    }

    /**
     * Checks the flags in a fixed order: number, security code, country, state, then expiry. Only
     * the first failing check shows its toast, and the method returns null. When all checks pass
     * it returns a ShoperData built from the fields and selections, with user id "0".
     */
    public ShoperData getCreditCardDetails() {

        if(!mIsCardNumberOK){
            // On API 25 the same toast is shown inside a try block, and any exception it throws is
            // dropped.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_number), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_number), Toast.LENGTH_SHORT).show();
            }
        }else if(!mIsVerificationNumberOK){
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_cvv), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_cvv), Toast.LENGTH_SHORT).show();
            }
        }else if(!mIsCountryOK){
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_country), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_country), Toast.LENGTH_SHORT).show();
            }
        }else if(!mIsStateOK){
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_state), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_state), Toast.LENGTH_SHORT).show();
            }
        }else if(mIsExpirationDateOK){
            ShoperData shoperData = new ShoperData();

            final String firstNameText  = firstNameEditText.getText().toString();
            final String lastNameText   = lastNameEditText.getText().toString();
            final String country        = mSelectedCountryData.getCountryID();
            final String state          = mSelectedStateData.getStateID();
            final String cardType       = prepareCardNumberForServerCardTypeDetection(cardNumnerEditText.getText().toString());
            final String expirationMonth= mSelectedMonth;
            final String expirationYear = mSelectedYear;
            final String cardNumber     = cardNumnerEditText.getText().toString();
            final String securityCode   = cvvEditText.getText().toString();
            // The checkbox becomes "1" when checked and "0" otherwise.
            final String userPermit     = saveInfoCheckBox.isChecked() ? "1" : "0";

            shoperData.setState(state);
            shoperData.setUserPermit(userPermit);
            shoperData.setUserID("0");
            shoperData.setFirstName(firstNameText);
            shoperData.setLastName(lastNameText);
            shoperData.setCountry(country);
            shoperData.setState(state);
            shoperData.setCardType(cardType);
            shoperData.setExpirationMonth(expirationMonth);
            shoperData.setExpirationYear(expirationYear);
            shoperData.setCardNumber(cardNumber);
            shoperData.setSecurityCode(securityCode);

            return shoperData;
        }else{
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_expiration_date), Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.creditcard_error_input_invalid_expiration_date), Toast.LENGTH_SHORT).show();
            }
        }

        return null;
    }

    /**
     * The loading dialog opens before validation. When validation fails it closes again, and a
     * general error toast is shown on top of the specific one from getCreditCardDetails. On
     * success the purchase is sent as a list of 17 strings in a fixed positional order, so adding
     * or moving an entry changes what every later slot carries.
     */
    private void startBuyingProcess() {
        mDorlebexLoadingDialog.openDialog();

        ShoperData shoperData = getCreditCardDetails();

        if(shoperData != null){

            String shoperID;

        	// Without saved card data the shopper id is sent as "0".
        	if(mCreditCardData != null) {
                shoperID = mCreditCardData.getShoperID();
            }else{
                shoperID = "0";
            }

            ArrayList<String> activationCodes = new ArrayList<String>();


            // Order: kid id, plan id, shopper id, first name, last name, an empty string, country,
            // state, card type, expiry month, expiry year, card number, security code and permit.
            // Language, price and currency follow.
            activationCodes.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());
            activationCodes.add(mPurchasePlanItem.getmCoinPlanID());
            activationCodes.add(shoperID);
            activationCodes.add(shoperData.getFirstName());
            activationCodes.add(shoperData.getLastName());
            activationCodes.add("");
            activationCodes.add(shoperData.getCountry());

            activationCodes.add(shoperData.getState());
            activationCodes.add(shoperData.getCardType());
            activationCodes.add(shoperData.getExpirationMonth());
            activationCodes.add(shoperData.getExpirationYear());
            activationCodes.add(shoperData.getCardNumber());
            activationCodes.add(shoperData.getSecurityCode());
            activationCodes.add(shoperData.getUserPermit());

            // the parent's language is sent, or English when there is no parent data
            String language = "en";
            if(DorlebexApplication.getApplicationInstance().getActiveSession().getParentData() != null){
                language = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            }

            activationCodes.add(language);
            activationCodes.add(String.valueOf(mPurchasePlanItem.getPrice()));
            activationCodes.add(String.valueOf(mPurchasePlanItem.getCurrency()));


            DorlebexApplication.getApplicationInstance().getDorlebexStoreAPIMamager().createSubsription(mContext, activationCodes, new BaseAPIManager.WebServiceResultCallback<SubscriptionItem>() {
                @Override
                public void onResult(WebServiceResult<?> result) {
                    // Success means the result carries data. The purchase is logged, and the new
                    // balance is parsed and stored in the active kid, the kids table and the
                    // session, then the balance broadcast is sent. The finally block closes both
                    // dialogs even when parsing fails.
                    if (result != null && result.getData() != null) {

                        String coinsPackId = mPurchasePlanItem != null ? mPurchasePlanItem.getmCoinPlanID() : null;
                        LogEventHelperTypeEvent.sendCoinsPlanPurchaseCompletedLog(CreditCardPurchaseDialog.this.getContext(), coinsPackId);

                        try {
                           ArrayList<KidData> kidsArray = new ArrayList<KidData>();
                            KidData activeKidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
                            // If the new balance is not an integer, parseInt throws before the
                            // balance is set. The table update, the session update and the
                            // broadcast are then skipped, and only the log entry remains.
                            activeKidData.setCoinsBalance(Integer.parseInt(((SubscriptionItem) result.getData()).getNewKidBalance()));
                            kidsArray.add(activeKidData);
                            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidsArray);
                            // Runs only after the kids table has been updated.
                            DorlebexApplication.getApplicationInstance().updateSession(activeKidData.getKidID());
                            sendUpdateCoinsBalanceBroadcast();
                        }catch (Exception e){
                            AppLogger.printErrorLog(TAG, "Error when trying to parse new kid balance: " + e.getMessage());
                        }finally {
                            mDorlebexLoadingDialog.closeDialog();
                            closeDialog();
                        }

                    } else if (result != null && result.getResponseStatus() != null) {
                        onError(result.getResponseStatus().getErrorCode());
                    }
                    // Runs after every result, including a null one or a result with neither data
                    // nor status. The purchase dialog therefore closes in every case, and an error
                    // message dialog is left on screen when there was one.
                    CreditCardPurchaseDialog.this.closeDialog();
                }

                @Override
                public void onError(String errorCode) {

                    // The error code is turned into display text both for the failure log and for
                    // the message dialog shown to the user.
                    String convertedErrorCode = ErrorCodesUtils.convertErrorCodeToText(CreditCardPurchaseDialog.this.getContext(), errorCode);
                    LogEventHelperTypeEvent.sendCoinsPlanPurchaseFailedLog(CreditCardPurchaseDialog.this.getContext(), convertedErrorCode);
                    mDorlebexLoadingDialog.closeDialog();
                    new BasicMessageDialog(mContext, ErrorCodesUtils.convertErrorCodeToText(mContext, errorCode), R.drawable.warning_icon_blue).openDialog();
                }
            });

        }else{
            mDorlebexLoadingDialog.closeDialog();
            // A duration of 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.PasswordDialogValidateErrorMessage), 1).show();
        }
    }

    /**
     * Writes each field under its "ccpd_" key; restoreCreditCardFieldsViewState reads the same
     * keys, including the spelling "ccpd_firstanme". A country must already be selected, because
     * both mSelectedCountryData and mSelectedStateData are read.
     */
    public void saveCreditCardFieldsViewState(Bundle savedInstanceState){

        savedInstanceState.putString("ccpd_firstanme", firstNameEditText.getText().toString());
        savedInstanceState.putString("ccpd_lastName", lastNameEditText.getText().toString());
        savedInstanceState.putString("ccpd_country", mSelectedCountryData.getCountryID());
        savedInstanceState.putString("ccpd_state", mSelectedStateData.getStateID());
        savedInstanceState.putString("ccpd_expirationMonth", mSelectedMonth);
        savedInstanceState.putString("ccpd_expirationYear", mSelectedYear);
        savedInstanceState.putString("ccpd_cardNumber", cardNumnerEditText.getText().toString());
        savedInstanceState.putString("ccpd_securityCode", cvvEditText.getText().toString());
        savedInstanceState.putBoolean("ccpd_userPermit", saveInfoCheckBox.isChecked());
    }

    /**
     * Text fields and the checkbox are restored at once, and the text watchers run again on the
     * new text, so the card number and security code flags are recomputed. The expiry label is set
     * only when both the month and the year are present. A null Bundle does nothing.
     */
    public void restoreCreditCardFieldsViewState(final Bundle savedInstanceState){
        if(savedInstanceState != null) {
            firstNameEditText.setText(savedInstanceState.getString("ccpd_firstanme"));
            lastNameEditText.setText(savedInstanceState.getString("ccpd_lastName"));
            cardNumnerEditText.setText(savedInstanceState.getString("ccpd_cardNumber"));
            cvvEditText.setText(savedInstanceState.getString("ccpd_securityCode"));
            saveInfoCheckBox.setChecked(savedInstanceState.getBoolean("ccpd_userPermit"));

            mSelectedMonth = savedInstanceState.getString("ccpd_expirationMonth");
            mSelectedYear = savedInstanceState.getString("ccpd_expirationYear");

            if (mSelectedMonth != null && mSelectedYear != null) {
                expirationDate.setText(mSelectedMonth + "/" + mSelectedYear);
            }

            final String selectedCountryID = savedInstanceState.getString("ccpd_country");
            final String selectedStateID = savedInstanceState.getString("ccpd_state");

            // The spinner positions are restored after 300 ms. If the country list is still null
            // by then, nothing is selected. The country is matched by exact id, then the state
            // list for index 0 ("us") or 1 (any other id) is built and the state is matched by
            // exact id. When an id is not found, that selection is left as it is.
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (mCountryDataArrayList != null) {
                        // COUNTRY
                        int countryPosition = -1;
                        for (int i = 0; i < mCountryDataArrayList.size(); i++) {
                            if (mCountryDataArrayList.get(i).getCountryID().equals(selectedCountryID)) {
                                countryPosition = i;
                                break;
                            }
                        }

                        if (countryPosition != -1) {
                            mSelectedCountryData = mCountryDataArrayList.get(countryPosition);
                            mCountrySpinner.setSelection(countryPosition);
                            // STATE
                            setStateAdapter(mCountryDataArrayList.get(countryPosition).getCountryID().equals(COUNTRY_STATE_DIVIDER_1) ? 0 : 1);
                            if (mCurrentStateArrayList != null) {
                                int statePosition = -1;
                                for (int i = 0; i < mCurrentStateArrayList.size(); i++) {
                                    if (mCurrentStateArrayList.get(i).getStateID().equals(selectedStateID)) {
                                        statePosition = i;
                                        break;
                                    }
                                }
                                if (statePosition != -1) {
                                    mSelectedStateData = mCurrentStateArrayList.get(statePosition);
                                    mStateSpinner.setSelection(statePosition, true);
                                }
                            }
                        }
                    }

                }

            }, 300);
        }
    }

    /**
     * The action string is the enum constant's name, REFRESH_COINS_BALANCE. LocalBroadcastManager
     * delivers it only to receivers registered inside this app process.
     */
    private void sendUpdateCoinsBalanceBroadcast(){
        final String actionUiUpdateString = UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name();
        final Intent intent = new Intent(actionUiUpdateString);
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        manager.sendBroadcast(intent);
    }

    /**
     * Sorts the given list in place by String.compareTo on the country names. That comparison uses
     * UTF-16 code units rather than the locale, so capital letters sort before lowercase ones.
     */
    public void sortCountriesList(ArrayList<CountryData> countryList) {

        Collections.sort(countryList, new Comparator<CountryData>() {
            @Override
            public int compare(CountryData lhs, CountryData rhs) {
                return lhs.getCountryName().compareTo(rhs.getCountryName());
            }
        });
    }
}
