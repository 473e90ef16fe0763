/*
 * Shows an interstitial ad as a full-screen translucent dialog built around an HTML/VAST player
 * view. The owning fragment builds it with the player, an ad-lifecycle helper and an arguments
 * bundle that carries the style id. onCreate wraps the player in a black container with a tappable
 * overlay badge, and show starts the ad on the first call and resumes it on later calls. The
 * dialog listens on the default EventBus from construction until dismiss, and an
 * INTERSTITIAL_AD_CLOSE message makes it ask the fragment to dismiss. Dismiss stops the ad and
 * reports the close to the helper.
 */
package com.dorlebex.dorlebex_os_ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.events.EventManager;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InterstitialDialog extends Dialog {


    /**
     * Bundle key for the ad style id. onCreate reads it and passes it to the player and to the
     * view log.
     */
    public static final String STYLE_ID_KEY = "styleId";

    /**
     * Main-looper handler; its pending posts are cleared when a close event arrives.
     */
    private Utils.StaticHandler mHandler;

    /**
     * Set by the owning fragment. Calling it dismisses the fragment, which in turn dismisses this
     * dialog.
     */
    private InterstitialFragmentDialog.IOnLocalFragmentCallback mLocalFragmentCallback;

    /**
     * Derived from the constructor context. show reads its system UI flags and window service, and
     * the overlay opens the explanation dialog on it.
     */
    protected Activity mCallingActivity;

    protected int mBgColor = Color.BLACK;

    private HtmlPlayerOSWraperView mHtmlPlayerWraperView;
    private IntrstWrapper.InnerHelperInterface mInnerHelperInterface;

    protected RelativeLayout mInnerContainer;
    private View mOverlayView;

    /**
     * Despite its name this holds the wall-clock time of the latest show, in milliseconds, not a
     * duration.
     */
    private long mDisplayDuration;

    /**
     * Set by the first show so that later shows resume the ad instead of restarting it; it is
     * never reset.
     */
    private boolean mIsAddStarted = false;
    private Bundle mBundle;


    public InterstitialDialog(Context context, HtmlPlayerOSWraperView htmlPlayerWraperView
            , IntrstWrapper.InnerHelperInterface innerHelperInterface, Bundle bundle, InterstitialFragmentDialog.IOnLocalFragmentCallback iOnLocalFragmentCallback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        //Event callbacks
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration is guarded because EventBus throws when the same subscriber registers
            // twice; dismiss undoes it.
            EventBus.getDefault().register(this);
        }

        this.mLocalFragmentCallback = iOnLocalFragmentCallback;
        this.mHtmlPlayerWraperView = htmlPlayerWraperView;
        this.mInnerHelperInterface = innerHelperInterface;
        this.mBundle = bundle;

        initDialog(context);
    }

    private void initDialog(Context context) {
        // The handler is bound to the main looper whichever thread builds the dialog.
        mHandler = new Utils.StaticHandler(Looper.getMainLooper());

        setCancelable(true);

        if (context != null) {
            try {
                // An Activity is used directly. Otherwise the wrapper's base context is taken as
                // the activity, and any exception from that cast is swallowed, leaving the field
                // unset.
                if (context instanceof Activity) {
                    mCallingActivity = (Activity) context;

                } else if (context instanceof ContextWrapper) {
                    mCallingActivity = (Activity) ((ContextWrapper) context).getBaseContext();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Enable hardware acceleration for the dialog window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The bundle must be non-null. A missing style key gives a null style id, which is passed
        // on as it is.
        String styleId = mBundle.getString(STYLE_ID_KEY);

        // Everything below needs the player view; without one, the dialog asks its fragment to
        // dismiss right away.
        if (mHtmlPlayerWraperView != null) {
            //Set Type and data for communications
            mHtmlPlayerWraperView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
            mHtmlPlayerWraperView.setStyleID(styleId);
            mHtmlPlayerWraperView.setInFocusActivityContext(mCallingActivity);

            // Below API 16 the player gets no hardware layer.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //Disable GPU acceleration
                mHtmlPlayerWraperView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            // The container takes no clicks or focus itself and paints the black background behind
            // the player.
            mInnerContainer = new RelativeLayout(getContext());
            mInnerContainer.setBackgroundColor(mBgColor);
            mInnerContainer.setClickable(false);
            mInnerContainer.setFocusable(false);
            //Adding the view to the dialog
            mInnerContainer.addView(mHtmlPlayerWraperView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The overlay is added after the player, so the RelativeLayout draws it above the
            // player.
            addOverlayView();

            //Prepare the dialog
            setContentView(mInnerContainer
                    , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // One critical-level view event is logged per onCreate, tagged with the widget type
            // and the style id.
            EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), styleId, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", "Interstitial View");
        } else {
            //Nothing to show -> dismiss the ad
            mLocalFragmentCallback.onRequestDissmis();
        }
    }

    private void addOverlayView() {
        // Inflated with a null parent; its layout params are supplied when it is added to the
        // container below.
        mOverlayView = LayoutInflater.from(getContext()).inflate(R.layout.ad_overlay_layout, null);

        mOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge opens the ad explanation dialog on the calling activity, with
                // no dismiss listener.
                AccsessDialogManager.startAdExplanationDialog(mCallingActivity, null);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom-left corner of the container.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mInnerContainer.addView(mOverlayView, layoutParams);

        final ImageView imageView = (ImageView) mOverlayView.findViewById(R.id.overlayImageView);

        Point size = ScreenUtils.getScreenSize(getContext());
        // The icon side is 3.3% of the longer screen side. On a 1920x1080 screen, 1920 * 0.033 =
        // 63.36, truncated to 63 px, in portrait or landscape alike.
        final int calSize = (int) (Math.max(size.x, size.y) * 0.033f);

        // The square size is applied to the image's existing layout params once the overlay's
        // layout has finished.
        GeneralUtils.setOnGlobalLayoutFinishListener(mOverlayView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                imageView.getLayoutParams().width = calSize;
                imageView.getLayoutParams().height = calSize;
            }
        });
    }

    @Override
    public void show() {
        // The first show starts the VAST ad and fires onAdOpen once; later shows only resume the
        // ad.
        if (!mIsAddStarted) {
            if (mHtmlPlayerWraperView != null) {
                mHtmlPlayerWraperView.startVastAd();
            }
            if (mInnerHelperInterface != null) {
                mInnerHelperInterface.onAdOpen();
            }

            mIsAddStarted = true;
        } else {
            if (mHtmlPlayerWraperView != null) {
                mHtmlPlayerWraperView.resumeVastAd();
            }
        }

        /**
         * Show the dialog without focus and with the calling activity's system UI visibility,
         * then make it focusable again.
         */

        if(getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(mCallingActivity.getWindow().getDecorView().getSystemUiVisibility());
        }

        // Recorded before super.show, so getTotalDisplayDuration counts from this latest show.
        mDisplayDuration = System.currentTimeMillis();

        super.show();
        
        if(getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Pushes the window's current attributes, focusable again, to the calling activity's
        // window manager.
        WindowManager windowManager = (WindowManager)mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // Teardown runs after the base dismiss: unregister from EventBus, stop the ad, then tell
        // the helper that the ad closed.
        super.dismiss();

        //Event callbacks
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mHtmlPlayerWraperView != null) {
            mHtmlPlayerWraperView.stopVastAd();
        }

        if (mInnerHelperInterface != null) {
            mInnerHelperInterface.onAdClose();
        }
    }

    public int getTotalDisplayDuration() {
        // Returns whole seconds since the last show, truncated. A dialog shown at 10,000 ms and
        // read at 72,500 ms gives 62500 / 1000 = 62.
        return (int) ((System.currentTimeMillis() - mDisplayDuration) / 1000);
    }

    /**
     * Receives events from the default EventBus between construction and dismiss; it ignores every
     * other message type.
     */
    @Subscribe
    public void onHandleEvent(WidgetEventMessage eventMessage) {
        if (eventMessage.getMessageType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE) {
            mHandler.removeCallbacksAndMessages(null);// cancel pending handler posts.

            // Dismissal goes through the fragment, so the DialogFragment and this dialog close
            // together.
            mLocalFragmentCallback.onRequestDissmis();
        }
    }

    /**
     * Takes screen coordinates forwarded from outside the dialog and clicks the overlay when they
     * fall inside it.
     */
    public void checkIfOverlayIsTouched(int x, int y) {
        if (mOverlayView.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mOverlayView.getLocationOnScreen(location);

            int viewX = location[0];
            int viewY = location[1];

            int viewWidth = mOverlayView.getWidth();
            int viewHeight = mOverlayView.getHeight();

            // Rect.contains counts the left and top edges but not the right and bottom ones. An
            // overlay at (0, 1800) sized 120x60 spans x 0..119 and y 1800..1859, so (50, 1830)
            // clicks it and (120, 1830) does not.
            Rect viewRect = new Rect(viewX, viewY, viewX + viewWidth, viewY + viewHeight);
            if (viewRect.contains(x, y)) {
                mOverlayView.performClick();
            }
        }
    }
}
