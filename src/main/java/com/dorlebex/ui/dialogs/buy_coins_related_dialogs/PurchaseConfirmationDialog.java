/*
 * Shows a confirmation dialog for buying a coins plan for the active kid. It fills in the current
 * balance, the balance after the purchase, the plan price and the saved card's last four digits,
 * then asks for the parent password. The buy button and the keyboard's done action both run
 * startBuyingProcess, which checks the password hash against the session's parent data and, if it
 * matches, sends a create-subscription request as an ordered list of values. A result carrying
 * data stores the returned balance, refreshes the session and broadcasts a coins-balance refresh;
 * an error status or error callback shows a message dialog instead. The underlined bottom text
 * passes the same plan and card to CreditCardPurchaseDialog and closes this one.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.store.data_infrastructure.PurchasePlanItem;
import com.dorlebex.lib.store.data_infrastructure.ShoperCreditCardData;
import com.dorlebex.lib.store.data_infrastructure.SubscriptionItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.DorlebexEditText;
import com.dorlebex.ui.dialogs.BaseDialog;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;

import java.util.ArrayList;

/**
 * This Dialog is responsible for entering the parent password for purchasing coins for the kid.
 * The following operations will be performed:<br>
 * <br>
 * 1. Validating the entered password against the password of the logged in parent<br>
 * 2. Creating the subscription request and storing the kid's new balance<br>
 *
 */
public class PurchaseConfirmationDialog extends BaseDialog {

    private final String TAG = PurchaseConfirmationDialog.class.getSimpleName();

    private DorlebexEditText mPasswordEditText;
    private DorlebexLoadingDialog mDorlebexLoadingDialog;
    private PurchasePlanItem mPurchasePlanItem;
    /**
     * May be null here; setDialogData then leaves the layout's own title text in place.
     */
    private ShoperCreditCardData mCreditCardData;
    /**
     * Cast to Activity in openDialog and closeDialog, so the dialog must be built with an Activity
     * context.
     */
    private Context mContext;
    /**
     * Every findViewById call in this class goes through this inflated layout, so it has to be set
     * before initDialog runs.
     */
    private View mRootView;

    public PurchaseConfirmationDialog(Context context, PurchasePlanItem planItem, ShoperCreditCardData creditCardData) {
        super(context, R.style.BlackSemiTransparentBackground);
        // The back key cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (View) inflater.inflate(R.layout.purchase_confirmation_dialog_layout, null, false);
        mContext = context;
        mPurchasePlanItem = planItem;
        mCreditCardData = creditCardData;
        // initDialog runs before setContentView but after all fields are assigned, because its
        // steps read the layout, context, plan and card.
        initDialog();

        setContentView(mRootView);
    }

    /**
     * The loading dialog is created first because startBuyingProcess and closeDialog both use it,
     * and the later steps attach listeners that can call them.
     */
    @Override
    protected void initDialog(){
        super.initDialog();
        initDorlebexLoadingDialog();
        initEditText();
        initBuyButton();
        initBottomTextButton();
        setKidName();
        setDialogData();
        initXButton();
    }

    private void initXButton() {
        mRootView.findViewById(R.id.XButtonImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
    }

    /**
     * Initialises the standard dorlebex loading dialog
     */
    private void initDorlebexLoadingDialog(){
        mDorlebexLoadingDialog = new DorlebexLoadingDialog(mContext);
    }

    /**
     * Sets the dialog data
     */
    private void setDialogData(){
        int currentBalance = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance();
        // If the plan's coin amount does not parse, it stays 0 and the new balance shown equals
        // the current one; with a balance of 120 and a plan of "50" the new balance shows 170.
        int coinsPlanAmount = 0;
        try {
            coinsPlanAmount = Integer.parseInt(mPurchasePlanItem.getCoinsAmount());
        } catch (Exception e){
            AppLogger.printErrorLog(TAG, "Can't parse coins amount: " + e.getMessage());
        }
        ((DosisTextView)mRootView.findViewById(R.id.CurrentBalanceTextView)).setText(String.valueOf(currentBalance));
        ((DosisTextView)mRootView.findViewById(R.id.NewCoinsBalanceTextView)).setText(String.valueOf(currentBalance + coinsPlanAmount));
        ((DosisTextView)mRootView.findViewById(R.id.CoinsPlanAmountTextView)).setText(mPurchasePlanItem.getCoinsAmount());
        Spannable spannable = new SpannableString(mPurchasePlanItem.getPrice() + " " + mPurchasePlanItem.getCurrency());
        // The price and currency are joined with a space, and only the trailing currency
        // characters are drawn at 80% of the price view's text size.
        spannable.setSpan(new AbsoluteSizeSpan((int)(((DosisTextView)mRootView.findViewById(R.id.PriceTextView)).getTextSize() * 0.8f)), spannable.length() - mPurchasePlanItem.getCurrency().length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((DosisTextView)mRootView.findViewById(R.id.PriceTextView)).setText(spannable);
        // The string resource is used as a format string that takes the card's last four digits as
        // its argument.
        String titleString = mContext.getString(R.string.PasswordDialogText_5);
        if(mCreditCardData != null) {
            ((DosisTextView) mRootView.findViewById(R.id.titleText1)).setText(String.format(titleString, mCreditCardData.getCardLastFourDigits()));
        }

    }

    /**
     * Sets the kid name in the dialog texts
     */
    private void setKidName(){
        ((DosisTextView) mRootView.findViewById(R.id.KidNameTextView)).setText(getContext().getString(R.string.credit_card_dialog_For_text) + " " + DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getKidName());
    }

    /**
     * Initialises the bottom text button which will take the user to the credit card purchase dialog
     */
    private void initBottomTextButton(){
        TextView bottonText = (TextView)mRootView.findViewById(R.id.BottomTextButtonTextView);
        SpannableString spanString = new SpannableString(bottonText.getText());
        // Underlines the full text already set by the layout, keeping its wording.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        bottonText.setText(spanString);
        bottonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credit card dialog opens before this one closes, and it gets the same plan
                // and card objects.
                new CreditCardPurchaseDialog(mContext, mPurchasePlanItem, mCreditCardData).openDialog();
                closeDialog();
            }
        });


    }

    /**
     * Initialises the buy button
     */
    private void initBuyButton(){
        mRootView.findViewById(R.id.BuyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuyingProcess();
            }
        });
    }

    /**
     * Initialises the password edit text box and its listeners
     */
    private void initEditText(){
        mPasswordEditText = (DorlebexEditText)mRootView.findViewById(R.id.PasswordEditText);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action starts the purchase; returning false leaves the action
                // unconsumed by this listener.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startBuyingProcess();
                }
                return false;
            }
        });
    }

    /**
     * This method will validate the entered password and send a request to create the subscription
     * and get the new kid balance according to the selected coins plan
     */
    private void startBuyingProcess(){
        // The loading dialog opens before validation, so both branches below are responsible for
        // closing it.
        mDorlebexLoadingDialog.openDialog();
        if(isPasswordValidate()){
            // The values carry no keys, only positions: kid ID, coin plan ID and shopper ID, then
            // eleven empty strings, then language, price and currency, 17 entries in all.
            ArrayList<String> properties = new ArrayList<>();
            properties.add(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID());//K_id
            properties.add(mPurchasePlanItem.getmCoinPlanID());//CP_id
            properties.add(mCreditCardData.getShoperID());//CC_id
            properties.add("");//IP
            properties.add("");//Do not send
            properties.add("");//CC_number
            properties.add("");//CC_month_valid
            properties.add("");//CC_year_valid
            properties.add("");//CC_security_code
            properties.add("");//CC_first_name
            properties.add("");//CC_surname
            properties.add("");//CC_address
            properties.add("");//CC_province
            properties.add("");//CC_post_code
            // Falls back to "en" when the session has no parent data.
            String language = "en";
            if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData() != null) {
                language = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getLanguage();
            }
            properties.add(language); //Language
            properties.add(String.valueOf(mPurchasePlanItem.getPrice()));//amount (price)
            properties.add(String.valueOf(mPurchasePlanItem.getCurrency()));//currency

            DorlebexApplication.getApplicationInstance().getDorlebexStoreAPIMamager().createSubsription(mContext, properties, new BaseAPIManager.WebServiceResultCallback<SubscriptionItem>() {
                @Override
                public void onResult(WebServiceResult<?> wsResult) {
                    // A result with data counts as success; a result without data but with a
                    // response status is routed into onError with its error code.
                    if(wsResult != null && wsResult.getData() != null){
                        String coinPlanID = null;
                        if(mPurchasePlanItem != null) {
                            coinPlanID = mPurchasePlanItem.getmCoinPlanID();
                        }
                        LogEventHelperTypeEvent.sendCoinsPlanPurchaseCompletedLog(getContext(), coinPlanID);
                        // A failure while parsing or storing the new balance is only logged, and
                        // the finally block still closes both the loading dialog and this dialog.
                        try {
                            ArrayList<KidData> kidsList = new ArrayList<>();
                            KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
                            // The returned balance replaces the balance on the session's kid
                            // object, which is then written to the kids table before the session
                            // is rebuilt for that kid and the refresh is broadcast.
                            kidData.setCoinsBalance(Integer.parseInt(((SubscriptionItem) wsResult.getData()).getNewKidBalance()));
                            kidsList.add(kidData);
                            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidsList);
                            DorlebexApplication.getApplicationInstance().updateSession(kidData.getKidID());
                            sendUpdateCoinsBalanceBroadcast();
                        } catch (Exception e){
                            AppLogger.printErrorLog(TAG, "Error when trying to parse new kid balance: " + e.getMessage());
                        } finally {
                            mDorlebexLoadingDialog.closeDialog();
                            closeDialog();
                        }
                    } else if(wsResult != null && wsResult.getResponseStatus() != null) {
                        onError(wsResult.getResponseStatus().getErrorCode());
                    }
                    // Runs after every result, success or error, so this dialog is dismissed
                    // either way.
                    closeDialog();
                }

                @Override
                public void onError(String errorCode) {
                    // The error code is converted to text twice, once for the failure log and once
                    // for the message shown to the user.
                    LogEventHelperTypeEvent.sendCoinsPlanPurchaseFailedLog(getContext(), ErrorCodesUtils.convertErrorCodeToText(getContext(), errorCode));
                    mDorlebexLoadingDialog.closeDialog();
                    BasicMessageDialog errorDialog = new BasicMessageDialog(mContext, ErrorCodesUtils.convertErrorCodeToText(mContext, errorCode), R.drawable.warning_icon_blue);
                    errorDialog.openDialog();
                }
            });
        } else {
            mDorlebexLoadingDialog.closeDialog();
            // Only on API level 25 is the toast wrapped in a try block, where any exception ends
            // the method without showing it.
            if (Build.VERSION.SDK_INT == 25) {
                try {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.PasswordDialogValidateErrorMessage), Toast.LENGTH_LONG).show();
                } catch (Exception e)
                {
                    return;
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.PasswordDialogValidateErrorMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method will check if the password entered by the user is equals to the one saved.
     * @return true if the passwords are equal and false otherwise
     */
    private boolean isPasswordValidate(){
        boolean isValid = true;
        if(mPasswordEditText != null) {
            String inputPassword = mPasswordEditText.getText().toString();
            ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
            String currentEncryptedPassword = EncoderUtils.encryptWithMD5(parentData.getEmail() + inputPassword);
            isValid = currentEncryptedPassword.equals(parentData.getPassword());
        } else {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void openDialog(){
        // Skips showing when already visible or when the host activity is finishing.
        if(!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog(){
        // The loading dialog is closed first, even when this dialog is not showing or the activity
        // is finishing.
        mDorlebexLoadingDialog.closeDialog();
        if(isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    /**
     * This method will send a broadcast which will notify all the application's components to update
     * all the UI that uses kid's balance
     */
    private void sendUpdateCoinsBalanceBroadcast(){
        // The intent action is the enum constant's name, so only receivers registered for that
        // exact name get it.
        Intent updateUserInterfaceIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateUserInterfaceIntent);

    }



}
