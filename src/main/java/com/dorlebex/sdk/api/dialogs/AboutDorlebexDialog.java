/*
 * Shows a dimmed, cancelable popup holding a white rounded card with a web page and a close
 * button. The constructor configures the window and keeps the pop location; onCreate then builds
 * the view tree in a fixed order and installs it. show hides the card until layout finishes, then
 * pops it in from that location. dismiss plays the reverse animation before really closing, and
 * orientation changes re-run the card sizing.
 */
package com.dorlebex.sdk.api.dialogs;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.ui_views.AboutDorlebexWebViewContainer;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

public class AboutDorlebexDialog extends BaseDialog {
    private final String TAG = AboutDorlebexDialog.class.getSimpleName();
    /**
     * Created inside the card by initBackgroundkidozCardView; the web view and close button are
     * added to it, so it must exist before initWebView and initCloseButton run.
     */
    private AboutDorlebexWebViewContainer mContainer;
    /**
     * Passed to the pop-in and pop-out animations; when null the card appears and closes without
     * animating.
     */
    private int[] mPopLocation;
    private RelativeLayout mRootView;
    private DorlebexCardView mDorlebexCardView;

    public AboutDorlebexDialog(Context context, int[] popLocation) {
        // The translucent theme lets the screen behind the card show through, darkened by the dim
        // settings below.
        super(context, android.R.style.Theme_Translucent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Called in the constructor because a window feature has to be requested before
        // setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getWindow() != null) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            if (lp != null) {
                // Together with FLAG_DIM_BEHIND this darkens everything behind the dialog by 70
                // percent.
                lp.dimAmount = 0.7f;
                getWindow().setAttributes(lp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mPopLocation = popLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // mRootView is only created inside initDialog, so it has to run first or null would be set
        // as content.
        setContentView(mRootView);
    }

    private void initDialog() {
        // Order matters: the card is added to the root, the card creates mContainer, the web view
        // and close button go into that container, and prepareSize reads the card's layout params,
        // so it runs last.
        initRootView();
        initBackgroundkidozCardView();
        initWebView();
        initCloseButton();
        prepareSize();
    }

    private void initCloseButton() {
        Point p = SdkDeviceUtils.getScreenSize(getContext());
        // Used as both width and height of the button: 5.8% of the shorter screen side, e.g.
        // 1080x1920 gives 1080 * 0.058 = 62.64, truncated to 62 px.
        int size = Math.min(p.x, p.y);
        int closeButtonTopMargin = (int) (size * 0.058);

        final Drawable xViewDrawable = new XViewDrawable(getContext(), Color.parseColor("#04a0e1"));
        final ImageView closeImageView = new ImageView(getContext());
        closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImageView.setImageDrawable(xViewDrawable);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 100 ms press animation runs first and the dialog is dismissed only when it
                // ends, which then starts the pop-out in dismiss().
                GenAnimator.clickItemAnimation(view, 100, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        AboutDorlebexDialog.this.dismiss();
                    }
                });
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeButtonTopMargin, closeButtonTopMargin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5), 0);
        // Pinned to the container's top-right corner with a 5 dp gap from the top and right edges.
        mContainer.addView(closeImageView, lp);

        // Larger transparent touch area in the corner that forwards clicks to the close button
        final RelativeLayout preClickContainer = new RelativeLayout(getContext());

        preClickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeImageView.performClick();
            }
        });

        preClickContainer.setBackgroundColor(Color.TRANSPARENT);


        // A 55 dp square at the right edge, top by default with FrameLayout params, added to the
        // card after the container so it covers the corner around the smaller button.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(Utils.dpTOpx(getContext(), 55), Utils.dpTOpx(getContext(), 55));
        lp2.gravity = Gravity.RIGHT;
        mDorlebexCardView.addView(preClickContainer, lp2);

    }

    private void initRootView() {
        mRootView = new RelativeLayout(getContext());
    }

    private void initBackgroundkidozCardView() {
        mDorlebexCardView = new DorlebexCardView(getContext());
        mDorlebexCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        mDorlebexCardView.setRadius(Utils.dpTOpx(getContext(), 4));
        int paddingCard = Utils.dpTOpx(getContext(), 10);
        // The same 10 dp serves as inner padding and as outer margin, keeping the card off the
        // screen edges even when it is sized large.
        mDorlebexCardView.setPadding(paddingCard, paddingCard, paddingCard, paddingCard);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(paddingCard, paddingCard, paddingCard, paddingCard);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mDorlebexCardView, lp);

        mContainer = new AboutDorlebexWebViewContainer(getContext());
        // The container fills the card, so the card's size set in prepareSize decides the web
        // view's area.
        mDorlebexCardView.addView(mContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    private void prepareSize() {
        // The cast holds because the card was added to the RelativeLayout root; the params are
        // changed in place.
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) mDorlebexCardView.getLayoutParams());

        final int orientation = getContext().getResources().getConfiguration().orientation;
        // Taking min and max of both screen dimensions gives the short and long sides whichever
        // way the boolean flag maps to width or height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: 80% of the short side wide and 50% of the long side tall, e.g. 1080x1920
            // gives 864 x 960 px.
            lp.width = (int) (Math.min(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false))
                    * 0.80f);

            lp.height = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false))
                    * 0.50f);
        } else {
            if (ScreenUtils.getIsTablet(getContext())) {

                // Landscape tablet: a square 70% of the long side, e.g. 2560 gives 1792 x 1792 px.
                lp.width = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false))
                        * 0.70f );
                lp.height = lp.width;
            } else {
                // Landscape phone: 80% of the long side wide, with height following the content.
                lp.width = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false))
                        * 0.80f);
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

        }

    }

    private void initWebView() {
        DorlebexWebView webView = new DorlebexWebView(getContext());
        // Wide viewport with overview mode scales the page to fit the view's width, and zoom stays
        // off.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String scheme = Uri.parse(url).getScheme();
                // Only http, https and mailto links go further; anything else, including a URL
                // with no scheme, is swallowed because returning true stops the web view from
                // loading it.
                if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("mailto"))) {
                    return true;
                }
                try {
                    if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        // NEW_TASK is added because the dialog's context need not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AboutDorlebexDialog.this.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AboutDorlebexDialog.this.getContext().startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // No application available to handle this link
                }


                // Returned for every link, so nothing is ever loaded inside this web view after
                // the first page; accepted links always open in another app.
                return true;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling, such as scrolling, to the web view
                // itself.
                return false;
            }
        });
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click prevents the web view's default long-press handling,
                // such as text selection.
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);

        webView.loadUrl("http://sdk-vendor.example/v3policy/");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Full container width, with height following the page content.
        mContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        super.openDialog();
        // Kept invisible until layout finishes so the card is not seen before the pop-in starts;
        // it becomes visible at animation start, or at once when there is no pop location.
        mDorlebexCardView.setVisibility(View.INVISIBLE);
        Utils.setOnGlobalLayoutFinishListener(mDorlebexCardView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                if (mPopLocation != null) {
                    GenAnimator.playPopInFromRightTop(mDorlebexCardView, mPopLocation, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            mDorlebexCardView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                } else {
                    mDorlebexCardView.setVisibility(View.VISIBLE);
                }

            }
        });


    }

    @Override
    public void dismiss() {
        // Cancelling by back press or an outside touch also ends up here, so those paths animate
        // out as well.
        if (mPopLocation != null) {
            GenAnimator.playPopOutToRightTop(mDorlebexCardView, mPopLocation, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The real dismissal waits for the pop-out to end, so the card stays on screen
                    // during the animation.
                    AboutDorlebexDialog.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            super.dismiss();
        }
    }

    @Override
    protected void onDialogOrientationChange(boolean isLandscape) {
        super.onDialogOrientationChange(isLandscape);
        // The card's size depends on orientation, so it is recalculated for the new one.
        prepareSize();
    }
}
