/*
 * Runs the first-time intro screen and then signs the device in as a guest. onCreateView inflates
 * the layout, wires the top bar and the terms and privacy buttons, and builds a pool of four icon
 * views over a circle background. onViewCreated checks a shared-preferences flag: without it the
 * helper plays its animation sequence first; with it the helper jumps straight to its ready state.
 * Either path ends in startGuestMode, which replaces the stored parent and kid with guest records,
 * restarts the session and broadcasts a request for the desktop fragment. A Timer-driven task can
 * feed app icons into the pooled views in round-robin order, and onDestroy cancels it.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.WebDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class IntroFragment extends BaseFragment
{
    /**
     * Size of the reusable view pool. A pool slot comes round again every 4 × 500 = 2000 ms, which
     * is longer than any of the animation durations below.
     */
    private static final int              NUM_OF_ANIMATED_VIEWS_AT_ONCE      = 4;
    /**
     * Period in milliseconds between timer ticks, and so between successive app icons.
     */
    private static final int              DELAY_BETWEN_NEXT_ANNIMATION_APP_VIEW
                                                                             = 500;
    private static final int              ALPHA_ANIMATION_DURATION           = 1000;
    private static final int              SCALE_ANIMATION_DURATION           = 1150;
    private static final int              TRANSLATION_ANIMATION_DURATION     = 1150;
    public static final  String           TAG                                = IntroFragment
            .class.getSimpleName();

    /**
     * Length of the random translation vector, taken from DeviceUtils.getScreenSize in
     * initAnimatingViewsAndVars.
     */
    private int                           animDustanceRadius;

    /**
     * Filled once in initAnimatingViewsAndVars; timer ticks address its entries by index 0 to 3.
     */
    private ArrayList<AnimView>           animatedAppViews                   =
            new ArrayList<AnimView>();
    /**
     * Guards the one-time margin placement in the first timer tick. It is set before the UI work
     * is posted, so later ticks skip it, and startDrawingTimerTask does not reset it.
     */
    private boolean                       positionInitiated                  =
            false;
    /**
     * Container that holds the pooled views; its size is passed as the parent size when the
     * translate animation is initialized.
     */
    private FrameLayout                   animDrawerLayout;
    /**
     * Created together with mAnimationDrawerTask in startDrawingTimerTask and nulled by
     * stopDrawingTimerTask, so both are null whenever no timer is running.
     */
    private Timer                         mTimer;
    private AnimationDrawerTask           mAnimationDrawerTask;
    private View                          mRootView;
    /**
     * Circle background whose on-screen centre is the starting point of every animated icon.
     */
    private ImageView                     appsAnimBgView;

    private Random                        random                             =
            new Random();

    /**
     * Owns the intro sequence views; it must exist before onViewCreated calls
     * startIntroAnimationLogics.
     */
    private IntroFragmentHelper           mIntroFragmentHelper;
    private TopBar                        mTopBar;

    private View                          mPrivacyPolicy;
    private View                          mTermsOfUseTextButton;
    /**
     * Items read by position via nextAppItemIndex; its size decides after how many ticks the timer
     * stops.
     */
    private ArrayList<AppData>            mApprovedApps;
    /**
     * Holds the background centre in window coordinates after layout, then is turned into a
     * top-left margin by the first timer tick.
     */
    private int                           mStartXcoord;
    private int                           mStartYcoord;
    /**
     * Half the width and height of the first pooled view; subtracting them puts the view's centre,
     * not its corner, on the start point.
     */
    private int                           mAnimatedViewXoffset;
    private int                           mAnimatedViewYoffset;
    /**
     * Subtracted from the start Y in the first timer tick together with the view's half height.
     */
    private int                           mTopBarHeight;

    /**
     * Round-robin pool index. It starts at -1 so the first tick uses view 0, and
     * startDrawingTimerTask does not reset it, so a restarted timer continues the rotation.
     */
    private int                           currentAnimatedViewIndex           =
            -1;
    /**
     * Reset to -1 by startDrawingTimerTask so the first tick shows item 0.
     */
    private int                           nextAppItemIndex                   =
            -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate( R.layout.intro_fragment_layout,
                container, false );
        // Both init steps look views up in mRootView, so they must run after the inflate; the
        // helper created in initVariables is needed later by onViewCreated.
        initFragment();
        initVariables();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );

        // Started here rather than in onCreateView so the helper's views are already part of a
        // created view.
        startIntroAnimationLogics();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer so no tick touches views or the activity after destruction;
        // stopDrawingTimerTask tolerates a timer that never started.
        stopDrawingTimerTask();
    }

    protected void initFragment()
    {
        initAnimatingViewsAndVars();
        initPrivacyPolicyButton();
        initTermsOfUseButton();
        initTopBar();
    }

    private void initVariables()
    {
        mIntroFragmentHelper = new IntroFragmentHelper( getActivity() );
        mIntroFragmentHelper.initViews( mRootView );
    }

    private void initTopBar()
    {
        mTopBar = (TopBar)mRootView.findViewById( R.id.TopBar );
        // Only GO_BACK is handled, by delegating to the activity's back handling; every other
        // action is ignored.
        mTopBar.initTopBar( getActivity(), TopBar.TOP_BAR_TYPE.INTRO );
        mTopBar.setOnTopBarListener( new TopBar.OnTopBarListener()
        {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION action)
            {
                switch ( action )
                {
                case GO_BACK:
                    getActivity().onBackPressed();
                    break;

                default:
                    break;
                }

            }
        } );
    }

    private void initTermsOfUseButton()
    {
        mTermsOfUseTextButton = mRootView.findViewById( R.id
                .TermsOfUseTextButton );
        mTermsOfUseTextButton.setOnClickListener( new View
                .OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is opened 100 ms after the click through the view's message queue,
                // and network availability is checked when the runnable runs, not at click time.
                v.postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( BaseConnectionClient.isNetworkAvailable(
                                getContext() ) )
                        {
                            try
                            {
                                WebDialog dialog = new WebDialog( getActivity(),
                                        WebDialog.WEB_CONTENT_TYPE
                                                .TERMS_OF_USE );
                                dialog.openDialog( 0, 0, "Intro Begin" );
                            } catch (Exception e)
                            {
                            }
                        } else
                        {
                            // Without a network the web content is not attempted; a message dialog
                            // shows the library's no-connection string instead.
                            new BasicMessageDialog( getActivity(),
                                    getContext().getString( com.dorlebex.lib.R
                                            .string.ErrorCode_NO_INTERNENT_CONNECTION
                                    ) ).openDialog();
                        }

                    }
                }, 100 );
            }
        } );
    }

    private void initPrivacyPolicyButton()
    {
        mPrivacyPolicy = mRootView
                .findViewById( R.id.PrivacyPolicyTextButton );
        // Same flow as the terms button: a 100 ms delay, a network check, then the privacy web
        // dialog or the no-connection message.
        mPrivacyPolicy.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( BaseConnectionClient.isNetworkAvailable(
                                getContext() ) )
                        {
                            try
                            {
                                WebDialog dialog = new WebDialog( getActivity(),
                                        WebDialog.WEB_CONTENT_TYPE
                                                .PRIVACY_POLICY );
                                dialog.openDialog( 0, 0, "Intro Begin" );
                            } catch (Exception e)
                            {
                            }
                        } else
                        {
                            new BasicMessageDialog( getActivity(),
                                    getContext().getString( com.dorlebex.lib.R
                                            .string.ErrorCode_NO_INTERNENT_CONNECTION
                                    ) ).openDialog();
                        }

                    }
                }, 100 );
            }
        } );
    }

    private void startGuestMode()
    {

        // The event is logged before any database change is made.
        LogEventHelperTypeEvent.sendGuestProfileCreatedInDatabasedLog(
                getActivity() );
        ParentData data = new ParentData();
        data.setIsGuest( true );
        data.setParentID( getActivity().getString( R.string.GUEST_USER_ID ) );
        data.setPassword( getActivity().getString( R.string.GUEST_PASSWORD ) );
        data.setEmail( getActivity().getString( R.string.GUEST_EMAIL ) );
        data.setIsCanShowPromoted( true );
        // The guest's language comes from the device default locale, for example "en".
        data.setLanguage( Locale.getDefault().getLanguage() );
        AppLogger.printDebbugLog( TAG, ">>>> DEVICE language code = "
                + data.getLanguage() );

        KidData guestKidData = new KidData();
        guestKidData.setKidName(
                getActivity().getString( R.string.GuestKidName ) );
        guestKidData.setKidID( getActivity().getString( R.string.GuestKidID ) );
        guestKidData.setIsDownloadAppsRequiresPassword( false );
        // Birth date is now minus GUEST_KID_AGE years. With an age resource of 6 and a current
        // year Y, the year becomes Y − 6 while month, day and time stay at the current values. It
        // is then stored as whole seconds since the epoch: milliseconds divided by 1000.
        Calendar birthDate = Calendar.getInstance();
        birthDate.set( Calendar.YEAR, birthDate.get( Calendar.YEAR ) -
                getActivity().getResources().getInteger(
                        R.integer.GUEST_KID_AGE ) );//We set the birth date
        // to the amount of years that the guest kid age is.
        guestKidData.setKidBirthDate( String.valueOf(
                birthDate.getTimeInMillis() / 1000 ) );
        // Gender ALL is used for the guest kid.
        guestKidData.setKidGender( KidData.KID_GENDER.ALL );

        ArrayList<KidData> kidsToInsert = new ArrayList<KidData>();
        kidsToInsert.add( guestKidData );

        DatabaseManager database = DorlebexApplication
                .getApplicationInstance().getDatabase();
        // Tables are cleared before the guest rows are inserted, so the guest parent and kid are
        // written into emptied tables rather than added beside earlier rows.
        database.getParentTable().deleteParent();
        database.getParentTable().insertParent( data );
        database.getKidsTable().deleteKids( null );
        database.getKidsTable().insertKids( kidsToInsert );

        // The session is stopped and reloaded only after the database writes, so the reload runs
        // with the guest rows already stored.
        DorlebexApplication.getApplicationInstance().stopSession();
        DorlebexApplication.getApplicationInstance().reloadActiveSession();

        // Asks for the desktop fragment to slide in from right to left.
        FragmentData responseFragmentData = new FragmentData();
        responseFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;
        responseFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

        // The LOAD_FRAGMENT name is used both as the intent action and as the extra key.
        // LocalBroadcastManager delivers it only to receivers registered inside this process.
        Intent intent = new Intent( UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name() );
        intent.putExtra( UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(),
                responseFragmentData );
        LocalBroadcastManager.getInstance( getActivity() ).sendBroadcast(
                intent );
    }

    /**
     * init bg animation
     */
    private void initAnimatingViewsAndVars()
    {

        appsAnimBgView = (ImageView)mRootView.findViewById( R.id
                .CircleBackgroundImageView );
        animDrawerLayout = (FrameLayout)mRootView.findViewById( R.id
                .animationSurfaceFrameLayout );

        for (int i = 0; i < NUM_OF_ANIMATED_VIEWS_AT_ONCE; ++i)
        {

            // Inflated without a parent, so the item gets its layout params only when it is added
            // to animDrawerLayout below.
            RelativeLayout currentView = (RelativeLayout)( (LayoutInflater)
                    getActivity()
                            .getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE ) )
                    .inflate( R.layout.animated_intro_app_item_layout,
                            null );
            // Hidden until an animation's start listener makes it visible.
            currentView.setVisibility( View.INVISIBLE );
            SimpleDraweeView iconView = (SimpleDraweeView)currentView
                    .findViewById( R.id.AppIconImageView );

            AnimView animview = new AnimView( currentView, iconView );
            animatedAppViews.add( animview );

            // using the first view onLayoutFinished to get the margins to place
            // the views on the edge of the circle bg.
            if ( i == 0 )
            {
                GeneralUtils
                        .setOnGlobalLayoutFinishListener(
                                currentView, new GeneralUtils
                                        .OnGlobalLayoutFinishedListener()
                                {
                                    public void onLayoutFinished()
                                    {
                                        // Read in a global-layout callback because width and
                                        // height are 0 until the view has been laid out.
                                        mAnimatedViewXoffset = animatedAppViews
                                                .get( 0 ).getMainLay()
                                                .getWidth() / 2;
                                        mAnimatedViewYoffset = animatedAppViews
                                                .get( 0 ).getMainLay()
                                                .getHeight() / 2;
                                    }

                                } );
            }

            // Wrap-content params without margins; the first timer tick replaces them with params
            // that carry the start position.
            FrameLayout.LayoutParams viewParams = new FrameLayout
                    .LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT );
            animDrawerLayout.addView( currentView, viewParams );

        }

        GeneralUtils.setOnGlobalLayoutFinishListener( appsAnimBgView, new
                GeneralUtils.OnGlobalLayoutFinishedListener()
        {

            @Override
            public void onLayoutFinished()
            {
                int[] screenCords = new int[2];
                appsAnimBgView.getLocationInWindow( screenCords );
                // getLocationInWindow gives the top-left corner, so half the size is added to
                // reach the centre. For example, a left edge of 100 and a width of 400 give a
                // centre x of 300.
                mStartXcoord = screenCords[0] + appsAnimBgView
                        .getWidth()
                        / 2;
                mStartYcoord = screenCords[1] + appsAnimBgView
                        .getHeight()
                        / 2;

            }
        } );
        animDustanceRadius = DeviceUtils.getScreenSize( getActivity(), true );
    }


    /**
     * start the timer task for start the device load animation.
     */
    private void startDrawingTimerTask()
    {
        // A fresh Timer is created on each start because a cancelled Timer cannot be scheduled
        // again. The first tick comes after 1000 ms, then one every 500 ms, on the timer's own
        // thread.
        mTimer = new Timer();
        mAnimationDrawerTask = new AnimationDrawerTask();
        nextAppItemIndex = -1;
        mTimer.schedule( mAnimationDrawerTask, 1000,
                DELAY_BETWEN_NEXT_ANNIMATION_APP_VIEW );

    }

    /**
     * stop the device load animation.
     */
    private void stopDrawingTimerTask()
    {

        if ( mAnimationDrawerTask != null )
        {
            // The task is cancelled before the timer. purge drops cancelled tasks from the queue,
            // and nulling both fields makes repeated calls no-ops; this method is also called from
            // inside the task's own run.
            mAnimationDrawerTask.cancel();
            mAnimationDrawerTask = null;
        }

        if ( mTimer != null )
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }

    /**
     * this method does the animation per app, we use the view from our arraylist
     * and load the
     * app data to it.
     *
     * @param index          - index of the animated view to use.
     * @param appItemIndex - the current shown app.
     */
    private void animateApprovedApplicationView(final int index,
            final int
                    appItemIndex)
    {

        // Builds the translate, fade and scale animations for one pooled view and loads the icon
        // of app item appItemIndex into it. The view work is posted to the UI thread because this
        // is called from the timer thread.
        DirectionPoint mdDirectionPoint = getRandomObjectAnimation();

        // The float constructor uses absolute pixels: the view moves from its own position by the
        // random offset, for example (0, r) for an upward-drawn direction point.
        TranslateAnimation translate = new TranslateAnimation( 0,
                mdDirectionPoint
                        .getXpoint(), 0, mdDirectionPoint.getYpoint() );
        // initialize is given the view's size and the container's size so the animation resolves
        // its deltas before it runs.
        translate.initialize( animatedAppViews.get( index ).getMainLay()
                .getWidth(), animatedAppViews.get( index )
                .getMainLay().getHeight(), animDrawerLayout
                .getWidth(), animDrawerLayout.getHeight() );

        translate.setDuration( TRANSLATION_ANIMATION_DURATION );
        // The view is shown when the translation starts, and hidden with its animation cleared
        // when it ends, so the pooled view is ready for its next turn.
        translate.setAnimationListener( new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                animatedAppViews.get( index ).getMainLay().setVisibility(
                        View.VISIBLE );
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animatedAppViews.get( index ).getMainLay().setVisibility(
                        View.INVISIBLE );
                animatedAppViews.get( index ).getMainLay().clearAnimation();
            }
        } );

        // Fades from fully opaque to transparent over 1000 ms, starting 180 ms in, so it ends at
        // 1180 ms.
        AlphaAnimation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        fadeOut.setDuration( ALPHA_ANIMATION_DURATION );
        fadeOut.setStartOffset( 180 );

        // The scale animation comes from an XML resource, but its duration is overridden to 1150
        // ms to match the translation.
        ScaleAnimation scale = (ScaleAnimation)AnimationUtils
                .loadAnimation( getActivity(), R.anim
                        .intro_app_view_scale_animation );
        scale.setDuration( SCALE_ANIMATION_DURATION );

        final Postprocessor maskPostProcessor = new BasePostprocessor()
        {
            @Override
            public void process(Bitmap maskBitmap)
            {
                if ( maskBitmap != null )
                {
                    maskBitmap.isRecycled();
                }
            }

            @Override
            public String getName()
            {
                return "MaskProcessor";
            }
        };

        // A tick can arrive after the activity has gone or is finishing; in that case the icon
        // load is skipped.
        if ( getActivity() != null && !getActivity().isFinishing() )
        {
            getActivity().runOnUiThread( new Runnable()
            {

                @Override
                public void run()
                {

                    BaseControllerListener controllerListener = new
                            BaseControllerListener<ImageInfo>()
                            {
                                @Override
                                public void onSubmit(String id,
                                        Object callerContext)
                                {
                                    super.onSubmit( id, callerContext );
                                }

                                @Override
                                public void onFinalImageSet(String id,
                                        ImageInfo imageInfo, Animatable
                                        animatable)
                                {

                                }

                                @Override
                                public void onFailure(String id,
                                        Throwable throwable)
                                {
                                    super.onFailure( id, throwable );
                                }
                            };

                    Uri icon = null;

                    switch ( mApprovedApps.get( appItemIndex ).getIconType() )
                    {
                    case ICON_LOCAL_RESOURCE_TYPE:
                        icon = Uri.parse( "res:///" + mApprovedApps.get
                                ( appItemIndex ).getIcon() );
                        break;

                    case ICON_URL_TYPE:
                        icon = Uri.parse( mApprovedApps.get
                                ( appItemIndex ).getIcon() );
                        break;
                    case ICON_APP_PACKAGE_TYPE:
                        icon = mApprovedApps.get( appItemIndex ).getIconUriBasedOnItemsResource();
                    }

                    // The postprocessor is attached to this request rather than passed as a plain
                    // URI.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource( icon )
                            .setPostprocessor( maskPostProcessor )
                            .build();

                    // setImageRequest comes after setUri and replaces the request that setUri
                    // built, so the request carrying the postprocessor is the one loaded. Passing
                    // the view's old controller lets Fresco reuse it for the pooled view.
                    AbstractDraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setUri( icon )
                                    .setTapToRetryEnabled( true )
                                    .setImageRequest( request )
                                    .setOldController(
                                            animatedAppViews.get( index )
                                                    .getInnerImageView()
                                                    .getController() )
                                    .setControllerListener( controllerListener )
                                    .build();

                    animatedAppViews.get( index ).getInnerImageView()
                            .setController( controller );

                }
            } );

        }

    }

    /**
     * help function to get random animation
     *
     * @return a point at the animation radius in a random direction
     */
    private DirectionPoint getRandomObjectAnimation()
    {
        // A random whole number from 0 to 359 is passed to sin and cos and scaled by the radius,
        // so the point lies on a circle of that radius around the origin. For example, 0 gives (0,
        // r); each coordinate is then truncated to an int.
        float randomRads = random.nextInt( 360 );
        double xpoint = Math.sin( randomRads ) * animDustanceRadius;
        double ypoint = Math.cos( randomRads ) * animDustanceRadius;
        return new DirectionPoint( (int)xpoint, (int)ypoint );
    }


    /**
     * WE NEED TO SHOW THE INTRO ANIMATIONS (ONCE ON THE FIRST TIME)
     */
    private void startIntroAnimationLogics()
    {

        // A null result means the key has not been stored, so the full intro sequence is played.
        if ( SharedPreferencesUtils.loadSharedPreferencesData( getActivity(),
                "INTRO_ANIMATION_COMPLETED" ) == null )
        {
            mIntroFragmentHelper.startAnimationSequence(
                    new IntroFragmentHelper.INTRO_ANIMATION_LISTENER()
                    {

                        @Override
                        public void onPrepareScreenAnimationFinished()
                        {
                            // The Handler is bound to the Looper of the thread delivering this
                            // callback, and it waits 3000 ms before the helper continues past the
                            // prepare phase.
                            new Handler().postDelayed( new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    mIntroFragmentHelper
                                            .continueAnimationSequence();
                                }
                            }, 3000 );

                        }

                        @Override
                        public void onIntroAnimationFinished()
                        {
                            startGuestMode();
                        }
                    } );

        } else
        {
            // When the intro has been seen before, the helper is set straight to its ready state
            // and guest mode starts at once.
            mIntroFragmentHelper.setToDeviceReady();
            startGuestMode();

        }

    }

    /**
     * Pairs an inflated item's root layout with its icon view, so one pool index reaches both.
     */
    private static class AnimView
    {
        private SimpleDraweeView  mInnerImageView;
        private RelativeLayout    mMainLay;

        public AnimView(RelativeLayout mainLay, SimpleDraweeView innerImageView)
        {
            setMainLay( mainLay );
            setmInnerImageView( innerImageView );
        }

        public SimpleDraweeView getInnerImageView()
        {
            return mInnerImageView;
        }

        public void setmInnerImageView(SimpleDraweeView mInnerImageView)
        {
            this.mInnerImageView = mInnerImageView;
        }

        public RelativeLayout getMainLay()
        {
            return mMainLay;
        }

        public void setMainLay(RelativeLayout mMainLay)
        {
            this.mMainLay = mMainLay;
        }
    }

    /**
     * Integer x and y offset, in pixels, that a translation moves a view from its start position.
     */
    private static class DirectionPoint
    {
        private int mXpoint;
        private int mYpoint;

        public DirectionPoint(int xpoint, int ypoint)
        {
            super();
            this.mXpoint = xpoint;
            this.mYpoint = ypoint;
        }

        public int getXpoint()
        {
            return mXpoint;
        }

        public int getYpoint()
        {
            return mYpoint;
        }
    }

    /**
     * draw:thread timer task
     * on each tick the next app is taken and animated.
     */
    class AnimationDrawerTask extends TimerTask
    {

        /**
         * Runs on the timer thread. The first tick also places every pooled view; each tick then
         * advances to the next app item and the next pool slot.
         */
        @Override
        public void run()
        {

            // The placement runnable is posted before this tick's icon-loading runnable, both from
            // this thread, so the UI thread applies the margins first.
            if ( positionInitiated == false )
            {
                positionInitiated = true;

                if ( getActivity() != null && !getActivity().isFinishing() )
                {
                    getActivity().runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // Turns the background centre into a top-left margin. With a centre of
                            // (540, 900), offsets of (60, 70) and top bar height h, the margins
                            // become (480, 830 − h).
                            mStartXcoord = mStartXcoord - mAnimatedViewXoffset;
                            mStartYcoord = mStartYcoord - mTopBarHeight -
                                    mAnimatedViewYoffset;

                            // One params object is shared by all pooled views, so every icon
                            // starts from the same spot.
                            FrameLayout.LayoutParams params = new
                                    FrameLayout
                                            .LayoutParams( FrameLayout
                                            .LayoutParams
                                            .WRAP_CONTENT, FrameLayout
                                            .LayoutParams
                                            .WRAP_CONTENT );
                            params.setMargins( mStartXcoord, mStartYcoord, 0,
                                    0 );

                            for (int i = 0; i < animatedAppViews.size(); ++i)
                            {
                                animatedAppViews.get( i ).getMainLay()
                                        .setLayoutParams( params );
                            }

                        }
                    } );
                }

            }

            // Moves on by one app item. Past the last item the timer stops itself; otherwise the
            // pool index wraps 0, 1, 2, 3, 0. With six items, ticks one to six use views 0, 1, 2,
            // 3, 0, 1 and the seventh tick stops the timer; with an empty list the very first tick
            // stops it.
            nextAppItemIndex++;
            if ( nextAppItemIndex >= mApprovedApps.size() )
                stopDrawingTimerTask();
            else
            {
                currentAnimatedViewIndex++;
                if ( currentAnimatedViewIndex > NUM_OF_ANIMATED_VIEWS_AT_ONCE
                        - 1 )
                {
                    currentAnimatedViewIndex = 0;
                }

                animateApprovedApplicationView( currentAnimatedViewIndex,
                        nextAppItemIndex );
            }
        }

    }

}
