/*
 * Shows a confirmation dialog for a promoted content item, with a thumbnail, a pulsing button that
 * hands off to the store, a text button whose label depends on the parent's account state, and a
 * close button. The constructor inflates the layout and wires the views through initDialog before
 * making it the dialog's content. openDialog then starts a scale "breathing" loop on the store
 * button, and closeDialog cancels it. The store button notifies the listener, logs a click and
 * closes the dialog. The text button either broadcasts a guest-mode request or puts the listener
 * and a fragment-load broadcast behind a PasswordDialog.
 */
package com.dorlebex.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;

public class PromotedClickConfirmationDialog extends BaseDialogSystem {


    /**
     * Log tag for the debug message written when openPasswordDialog fails.
     */
    private final String TAG = PromotedClickConfirmationDialog.class.getSimpleName();

    /**
     * Used as the inflater source and, through casts in openDialog and closeDialog, as an
     * Activity, so it must be an Activity instance.
     */
    private Context mContext;

    //Views
    private ImageView mGoToGooglePlauButton;

    //Views
    private View mRootView;
    private TextView mGoProButton;
    private ImageView mCloseBtn;
    /**
     * Created by startBreathingAnimation on each openDialog and cancelled in closeDialog, so
     * closeDialog relies on openDialog having run first.
     */
    private AnimatorSet breathAnim;
    /**
     * Passes still to run after the current breathing pass; set by startBreathingAnimation and
     * counted down in breathAnim's end listener.
     */
    private int mAnimRepeatCounter;

    /**
     * Called without a null check, so callers must supply a listener.
     */
    private IOnPromotedConfirmationEventClickListener mClickListener;
    private ContentItem mContentItem;
    /**
     * Stays null when the constructor receives no content item.
     */
    private String mImageUrl;
    private SimpleDraweeView mItemThumbnailImageView;

    /**
     * Both callbacks fire only after a click's press animation: the first from the store button,
     * the second only after a correct parent password.
     */
    public interface IOnPromotedConfirmationEventClickListener{
        void onGoToGooglePlayClicked();
        void onGoProClicked();
    }

    /**
     * The window feature and cancel flags are set before setContentView, because Android requires
     * requestWindowFeature to be called before content is added.
     */
    public PromotedClickConfirmationDialog(Context context,ContentItem contentItem,IOnPromotedConfirmationEventClickListener clickListener) {
        super(context,R.style.BlackSemiTransparentBackground);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mClickListener = clickListener;
        mContentItem = contentItem;
        if(mContentItem!=null){
            mImageUrl = mContentItem.getThumbURL();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.promoted_click_confirmation_dialog_layout, null, false);


        // This runs after the root view is laid out, and by then initDialog has already assigned
        // mItemThumbnailImageView.
        GeneralUtils.setOnGlobalLayoutFinishListener(mRootView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // Setting the width to the measured height makes the thumbnail square: a view
                // measured 120 px tall becomes 120 px wide.
                mItemThumbnailImageView.getLayoutParams().width = mItemThumbnailImageView.getMeasuredHeight();
            }
        });

        // initDialog finds its views in mRootView directly, so it can run before the view becomes
        // the dialog's content.
        this.initDialog();

        this.setContentView(mRootView);
    }



    @Override
    protected void initDialog() {
        super.initDialog();

        //////////////////////////////////////////////////////
        //Set exit button behavior
        mCloseBtn = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
        // Each button's action runs only when the shared click animation ends, in onClickEnd.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnimationUtils.animateClick(v, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {
                        closeDialog();
                    }
                });
            }
        });


        //Set go to pro button:
        mGoProButton = (TextView) mRootView.findViewById(R.id.go_proTitle);
        // The label comes from the locally stored parent: a guest gets the register text, a pro
        // user the security text, and anyone else the go-pro text. If no parent is stored, the
        // layout's own text stays.
        ParentData parentData = DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent();
        if(parentData!=null){
            if(parentData.getIsGuest()){
                mGoProButton.setText(getContext().getString(R.string.RegisterToControlRecommendations));
            }
            else{
                if(parentData.getIsProUser()){
                    mGoProButton.setText(getContext().getString(R.string.go_to_security_text));
                }
                else{
                    mGoProButton.setText(getContext().getString(R.string.go_pro_text));
                }
            }
        }

        // underline button
        mGoProButton.setPaintFlags(mGoProButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mGoProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnimationUtils.animateClick(v, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {
                        // Guest status is checked again inside, from the active session rather
                        // than from the database read above.
                        openPasswordDialog();
                    }
                });
            }
        });



        //////////////////////////////////////////////////////
        //Set go to play button behavior
        mGoToGooglePlauButton = (ImageView) mRootView.findViewById(R.id.goToGooglePlayBtn);
        mGoToGooglePlauButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnimationUtils.animateClick( v, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {
                        // The listener is told first, then the click is logged with this item, and
                        // only then does the dialog close.
                        mClickListener.onGoToGooglePlayClicked();
                        ItemAnalyticsData clickInfo =  new ItemAnalyticsData();
                        clickInfo.setContentItem(mContentItem);
                        //Send click log event
                        LogEventHelperTypeClick.sendMainViewContentClickLog(mContext,"Promoted Dialog","Click","Promoted Dialog","Promoted Dialog",mContentItem,clickInfo);
                        closeDialog();
                    }
                });
            }
        });


        //////////////////////////////////////////////////////
        //Set Views content

        mItemThumbnailImageView = (SimpleDraweeView) mRootView.findViewById(R.id.appThumbnaulImage);
        // The image is loaded from the thumbnail URL captured in the constructor.
        mItemThumbnailImageView.setImageURI(GeneralUtils.prepareCorrectUri(mImageUrl));
    }








    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///// OPEN / CLOSE DIALOG
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void openDialog() {
        // The dialog opens at most once and never onto a finishing Activity. The breathing loop
        // starts right after it shows, with two passes.
        if(!this.isShowing()){
            if(mContext!=null&& !((Activity) mContext).isFinishing()){
                super.openDialog();
                startBreathingAnimation(mGoToGooglePlauButton, 2);
            }
        }
    }

    @Override
    public void closeDialog() {
        // Cancelling an AnimatorSet also calls its onAnimationEnd, so breathAnim's listener runs
        // once more. It restarts the loop only if the dialog still reports showing; otherwise it
        // plays the settle-back.
        if(this.isShowing()){
            if(mContext!=null&& !((Activity) mContext).isFinishing()){
                super.closeDialog();
                breathAnim.cancel();
            }
        }
    }

    /**
     * Plays a 900 ms shrink from 1.0 to 0.95, then runs breathAnim (900 ms grow to 1.1, then 850
     * ms shrink to 0.95) repeatNamber times, then an 850 ms settle back to 1.0. With repeatNamber
     * 2 that is 900 + 2 × 1750 + 850 = 5250 ms in all, as long as the dialog stays open.
     */
    private void startBreathingAnimation(final View viewToAnimate,int repeatNamber){
        final float xWideSize = 1.1f;
        final float yNarrowSize = 0.95f;
        final float yNeturalSize = 1f;// Size for the normal float (1)
        // The first pass is started by finalSet's listener and is not counted, so only the extra
        // passes are: 2 gives 1 here, meaning one restart after the first pass.
        mAnimRepeatCounter = repeatNamber-1;

        breathAnim = new AnimatorSet();
        AnimatorSet wideSet = new AnimatorSet();
        wideSet.playTogether(
                ObjectAnimator.ofFloat(viewToAnimate, "scaleY", xWideSize, yNarrowSize),
                ObjectAnimator.ofFloat(viewToAnimate, "scaleX", xWideSize, yNarrowSize)
        );
        wideSet.setInterpolator(new DecelerateInterpolator());
        wideSet.setDuration(850);


        AnimatorSet narrowSet = new AnimatorSet();
        narrowSet.playTogether(
                ObjectAnimator.ofFloat(viewToAnimate, "scaleY", yNarrowSize,xWideSize),
                ObjectAnimator.ofFloat(viewToAnimate, "scaleX", yNarrowSize, xWideSize)
        );

        narrowSet.setInterpolator(new DecelerateInterpolator());
        narrowSet.setDuration(900);

        // narrowSet scales 0.95 up to 1.1, then wideSet scales 1.1 back to 0.95, so each pass ends
        // where the next one begins.
        breathAnim.playSequentially(narrowSet,wideSet);

        breathAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The same AnimatorSet is restarted from inside its own end callback, and the
                // counter drops after the restart. The loop also stops as soon as the dialog is no
                // longer showing.
                if(mAnimRepeatCounter>0 && isShowing()){
                    breathAnim.start();
                    mAnimRepeatCounter--;
                }
                else{
                    // This last step eases from 0.95 back to 1.0 so the button ends at its normal
                    // size. It is held in no field, so closeDialog cannot cancel it.
                    AnimatorSet wideSet = new AnimatorSet();
                    wideSet.playTogether(
                            ObjectAnimator.ofFloat(viewToAnimate, "scaleY",  yNarrowSize,yNeturalSize),
                            ObjectAnimator.ofFloat(viewToAnimate, "scaleX", yNarrowSize,yNeturalSize)
                    );
                    wideSet.setDuration(850);
                    wideSet.setInterpolator(new DecelerateInterpolator());
                    wideSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A lead-in from normal size to 0.95, the scale breathAnim starts from, so the first pass
        // does not jump.
        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(
                ObjectAnimator.ofFloat(viewToAnimate, "scaleY", yNeturalSize,yNarrowSize),
                ObjectAnimator.ofFloat(viewToAnimate, "scaleX", yNeturalSize, yNarrowSize)
        );
        finalSet.setDuration(900);
        finalSet.setInterpolator(new DecelerateInterpolator());
        finalSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the dialog closed during the lead-in, breathAnim never starts and the view is
                // left at 0.95.
                if(isShowing()){
                    breathAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        finalSet.start();

    }


    /**
     * Handles the go-pro text button. A guest gets a broadcast asking for the guest-mode dialog,
     * and this dialog closes; anyone else must enter the parent password first. The try covers
     * only the synchronous part: a failure such as a missing session or missing parent data is
     * logged and the dialog stays open. Exceptions inside the password callback, which runs later,
     * are not caught here.
     */
    private void openPasswordDialog(){
            try{
            boolean isGuest =  DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest();

            if(isGuest){
                // This is sent through LocalBroadcastManager, so only receivers in this app's
                // process see it. The extras carry the calling screen, a label and a return
                // target.
                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                intent.putExtra("CallingScreen","Desktop View");
                intent.putExtra("Label","Promoted Dialog");
                intent.putExtra("RETURN_TO_DESKTOP","RETURN_TO_DESKTOP");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                closeDialog();


            }
            else{
                final PasswordDialog passwordDialog = new PasswordDialog(mContext);
                passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onActionButtonClick(boolean isPasswordCorrect) {
                        if(isPasswordCorrect){
                            /////////////////////////////////////////////////////////////
                            //Disable safe mode check
                            /////////////////////////////////////////////////////////////
                            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();

                            mClickListener.onGoProClicked();

                            closeDialog();

                            /////////////////////////////////////////////////////////////
                            //Get parental data to see if he is pro user
                            /////////////////////////////////////////////////////////////
                            ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
                            // A parent who is not pro is sent to the BUY_PRO shortcut. A pro
                            // parent, or missing parent data, goes to SECURITY.
                            if (parentData!=null && !parentData.getIsProUser()) {
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.BUY_PRO;
                                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                //Load fragment by sending a dedicated intet
                                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                // The FragmentData travels under an extra key equal to the action
                                // name.
                                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                            else{
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                fragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SECURITY;
                                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                //Load fragment by sending a dedicated intet
                                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(),fragmentData);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }

                            // The password dialog closes only on success; after a wrong password
                            // it stays open under the error message.
                            passwordDialog.closeDialog();
                        }
                        else{
                            new BasicMessageDialog(mContext,getContext().getString(R.string.PasswordErrorDialogTitle)).openDialog();
                        }
                    }
                });
                passwordDialog.openDialog();
            }
            }catch (Exception e){
                AppLogger.printDebbugLog(TAG,"Error when trying to check if user is guest: "+e.getMessage());
            }

    }


}
