package com.dorlebex.ui.activities.first_time_tutorial.advanced_tutorial;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeView;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.dialogs.BaseDialog;

public class AdvancedTutorialDialog extends BaseDialog {

    private final String TAG = AdvancedTutorialDialog.class.getSimpleName();

    /**
     * The view's width as a fraction of its own height. On a 1000 px tall screen the view is 310
     * px high and 186 px wide.
     */
    private static final float ANIMATED_VIEW_WIDHT = 0.6f;
    private static final float ANIMATED_VIEW_HEIGHT_RELATIVE_TO_SCREEN_HEIGHT = 0.31f;

    /**
     * A missing key reads as true, meaning the tutorial has not been shown yet. Once false is
     * written, nothing in this class sets it back.
     */
    private static final String TUTORIAL_PREFERENCES = "TUTORIAL_PREFERENCES";
    private static final String TUTORIAL_PREFERENCES_KEY = "TUTORIAL_PREFERENCES_KEY";

    private DesktopViewPagerPageLobby mViewPagerPageLobby;
    private StepOneType mStepOneType;

    private RelativeLayout mRootView;
    private DrawLayer mDrawLayer;
    private ImageView mCloseBtn;
    private SimpleDraweeView mAnimationDraweeView;
    private int mItemGridPosition = -1;

    public enum StepOneType{
        DESKTOP,
        GAMES
    }

    /**
     * Touch-downs closer together than this to the last accepted one are logged but not
     * hit-tested. The first touch always passes because the timestamp starts at 0.
     */
    private final static int CLICK_TRESHOLD_MILLIS = 800;
    private long mLastClickTimeStamp;

    private Rect mTouchRect = new Rect();

    private Context mContext;

    private GeneralUtils.StaticHandler staticHandler = new GeneralUtils.StaticHandler();

    public AdvancedTutorialDialog(Context context) {
        super(context, R.style.FullTransparentBackground);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        //The user can cancel the dialog
        setCancelable(true);
        // The back key can still cancel the dialog, but taps outside its content cannot.
        setCanceledOnTouchOutside(false);

        //We don't want the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Init the root view which is the main view that all the views incharge of draw the full popup
        mRootView = new RelativeLayout(context);

        // This must run before setContentView so the draw layer, animation and close button are
        // already in mRootView. The layer's touch listener is attached here, after the views are
        // created.
        initDialog(); //init the dialog by the abstract class

        //Set the created root
        setContentView(mRootView);
    }

    /**
     * Init the views which relate to the popup and the touch handling of the spot light layer
     */
    @Override
    protected void initDialog() {
        super.initDialog();

        //Inits the gui views
        initViews();

        // Each down is logged before the debounce check. Returning false leaves the touch
        // unconsumed.
        mDrawLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null){
                    if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        LogEventHelperTypeClick.sendTutorial_2_Click(getContext(),"Technical Funnel","Click");
                        if (System.currentTimeMillis() - mLastClickTimeStamp > CLICK_TRESHOLD_MILLIS) {
                            mLastClickTimeStamp = System.currentTimeMillis();
                            checkForClickAndProceed((int) event.getX(), (int) event.getY());
                        }
                    }

                    return false;
                }

                return true;
            }
        });


    }

    /**
     * Init all the views combining the popup: the spot light layer, the animation and the close button
     */
    private void initViews() {
        initDarkBAckgroundWithSpotLightView();
        initMonsterAnimationView();
        initCloseButton();
    }

    /**
     * Inits the spot light view
     */
    private void initDarkBAckgroundWithSpotLightView() {
        //Init the draw layer which implement a spot light over the desktop items
        mDrawLayer = new DrawLayer(getContext());
        mRootView.addView(mDrawLayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Init the small animation view by Fresco
     */
    private void initMonsterAnimationView() {
        mAnimationDraweeView = new SimpleDraweeView(getContext());
        mAnimationDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        AbstractDraweeController draweeController =   Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true) //Play the animation automatically
                .setUri(GeneralUtils.prepareCorrectUri(R.raw.jump_animation))
                .build();

        mAnimationDraweeView.setController(draweeController);

        int animatedViewHeight = (int) (DeviceUtils.getScreenSize(getContext()).y * ANIMATED_VIEW_HEIGHT_RELATIVE_TO_SCREEN_HEIGHT);

        int animatedViewWidth = (int) (animatedViewHeight * ANIMATED_VIEW_WIDHT);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(animatedViewWidth,animatedViewHeight);
        mRootView.addView(mAnimationDraweeView,lp);
    }

    /**
     * Init the close button at the top right corner
     */
    private void initCloseButton() {

        mCloseBtn = new ImageView(getContext());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mCloseBtn.setImageResource(R.drawable.white_x_button);
        mCloseBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        LogEventHelperTypeClick.sendTutorial_2_Click(getContext(), "Technical Funnel", "Close");
                        closeDialog();
                    }
                });
            }
        });
        mRootView.addView(mCloseBtn,lp);
    }


    @Override
    public void openDialog() {
        // The context given to the constructor must be an Activity, or this cast throws.
        if (!isShowing() && !((Activity)mContext).isFinishing()) {
            super.openDialog();
            LogEventHelperTypeView.sendTutorial_2_View(getContext(), "Technical Funnel", "Desktop View");
        }
    }

    public void closeDialogWithFade() {
        if (isShowing() && !((Activity)mContext).isFinishing()) {
            // The fade lasts one second. The dialog closes whether the fade ends or is cancelled.
            mRootView.animate().alpha(0f).setDuration(1000).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    closeDialog();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    closeDialog();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void closeDialog() {
        // The tutorial is marked as shown before the visibility check, so any close call sets the
        // flag, even one that does not dismiss.
        setTutorialShown(getContext());
        if (isShowing() && !((Activity)mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    /* ---------------------------- Tutorial implementation --------------------------------- */

    /**
     * Inits all that is needed for show the tutorial on top of what is shown now
     */
    public void starStepOneTutorial(DesktopViewPagerPageLobby viewPagerPageLobby,StepOneType type) {
        mViewPagerPageLobby = viewPagerPageLobby;
        // This resets the cached position so the DESKTOP lookup runs again. With GAMES nothing
        // here sets a position, so no spotlight or touch target is made.
        mItemGridPosition = -1;
        mStepOneType = type;
        drawSpotLiteOnItem(viewPagerPageLobby);
    }

    /**
     * draw spot lite on the correct desktop item by the animation taking and the correct desktop view (games or not)
     * @param viewPagerPageLobby the active view pager page view
     */
    private void drawSpotLiteOnItem(final DesktopViewPagerPageLobby viewPagerPageLobby) {
        // Positions are read 400 ms later from the lobby's layout at that time, not when the call
        // is made.
        staticHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    if (viewPagerPageLobby != null && mItemGridPosition == -1 && mStepOneType == StepOneType.DESKTOP) {
                        // A result of -1 means the item was not found, and nothing is drawn. A
                        // found position is kept, so a configuration change reuses it.
                        mItemGridPosition = viewPagerPageLobby.getAppGridPositionByPackageName("com.dorlebex.apps.online_games");
                    }

                    if (viewPagerPageLobby != null && mItemGridPosition != -1) {

                        // The array order is width, height, x, y. A null result leaves the
                        // previous spotlight and touch rect in place.
                        int[] itemSizeAndlocation = viewPagerPageLobby.getDesctopItemSizeAndLocation(mItemGridPosition);
                        if (itemSizeAndlocation != null) {

                            int itemWidth = itemSizeAndlocation[0];
                            int itemHeight = itemSizeAndlocation[1];
                            int itemXLoc = itemSizeAndlocation[2];
                            int itemYLoc = itemSizeAndlocation[3];


                            int animatedViewHeight = (int) (DeviceUtils.getScreenSize(getContext()).y * ANIMATED_VIEW_HEIGHT_RELATIVE_TO_SCREEN_HEIGHT);

                            //Set the height
                            RelativeLayout.LayoutParams relativeLayourParams = (RelativeLayout.LayoutParams)  mAnimationDraweeView.getLayoutParams();
                            relativeLayourParams.height = animatedViewHeight;

                            float animatedViewWidth = animatedViewHeight * ANIMATED_VIEW_WIDHT;

                            //Set the width
                            relativeLayourParams = (RelativeLayout.LayoutParams)  mAnimationDraweeView.getLayoutParams();
                            relativeLayourParams.width = (int) animatedViewWidth;

                            //Creates the touch rect before calculating the other stuff
                            mTouchRect = new Rect(itemXLoc, itemYLoc, itemXLoc + itemWidth, itemYLoc + itemHeight);

                            //Draw the spot light blur on it with the give parameters
                            mDrawLayer.drawSpotLiteOnItem(itemWidth, itemHeight, itemXLoc, itemYLoc);

                            //Set the left-top so it will be shown below the item
                            //The bottom of the item minus the status bar height
                            int navigationHeight = itemYLoc + itemHeight - ScreenUtils.getStatusBarHeight(getContext());

                            //From left set the origin point plus the middle - the middle of the animation le-top
                            int originLeft = (int) (itemXLoc + (itemWidth / 2) - (animatedViewWidth / 2f));
                            //Sets the margins of the animation so it is centered horizontally below the item
                            ((RelativeLayout.LayoutParams)  mAnimationDraweeView.getLayoutParams()).setMargins(originLeft,navigationHeight,0,0);

                            // The layout params were changed in place, so a new layout pass is
                            // needed for them to take effect.
                            mAnimationDraweeView.requestLayout();
                        }
                    }
                }
            }
        },400);

    }

    /**
     * Check if the tutorial shown at all in order to run it
     * @param context context
     * @return true if tutorial wasn't shown yet
     */
    public static boolean isShowTutorial(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TUTORIAL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TUTORIAL_PREFERENCES_KEY,true);
    }

    private static void setTutorialShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TUTORIAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TUTORIAL_PREFERENCES_KEY,false);
        // commit writes synchronously on the calling thread. Its success result is ignored.
        editor.commit();
    }

    /**
     * Referesh the drawings on the display after the configuration change when the tutoraial is running
     * @param newConfig the new configuration
     */
    public void onConfigChangeInvoked(Configuration newConfig) {
        // Nothing is redrawn until a grid position has been found. The sizes are then recomputed
        // from the new screen size.
        if (mViewPagerPageLobby != null && mItemGridPosition != -1) {
            drawSpotLiteOnItem(mViewPagerPageLobby);
        }
    }

    private void checkForClickAndProceed(int x, int y) {
        // mTouchRect starts empty, so contains is false until a spotlight has been placed.
        if (mTouchRect != null && mItemGridPosition != -1 && mTouchRect.contains(x, y)) {
            mViewPagerPageLobby.performGridItemManualClick(mItemGridPosition);
            mTouchRect.setEmpty();
            // The item click fires at once, while the dialog fades out over the next second.
            closeDialogWithFade();

            //set tutorial as shown, so no more if needed
            setTutorialShown(getContext());
        }
    }
}
