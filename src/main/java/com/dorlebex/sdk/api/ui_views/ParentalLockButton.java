/*
 * A fixed-size clickable button that shows one of two lock states, either from two image files
 * loaded through Picasso or, when either file is missing at construction, as shapes painted on the
 * canvas. The constructor runs initView, which settles the size first (from the active image's
 * bounds or a default, scaled by ScreenUtils.getScaleFactor), because the rectangles and every
 * drawn coordinate are fractions of that size. A click notifies the listener, plays GenAnimator's
 * stand-up animation and notifies again when it ends. setIsLockActive flips the state and
 * invalidates, and onDraw then repaints the shapes or reloads the matching image.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

public class ParentalLockButton extends ImageView {

    /**
     * Measured size in pixels, already multiplied by the scale factor; every coordinate drawn in
     * onDraw is a fraction of these two values.
     */
    private int mWidth;
    private int mHeight;
    private Paint mWhitePaint;
    /**
     * Set once in initView and true only when both files are non-null and exist; it picks image
     * mode or shape mode for the life of the view.
     */
    private boolean mIsImageFilesExist;
    /**
     * Only the value 1 is ever assigned, in initImageParameters, so the stand-up animation runs on
     * every click.
     */
    private int mAnimationType;
    private boolean mIsLockActive;
    private ParentalLockButtonListener mParentalLockButtonListener;
    private File mLockActiveImageFile;
    private File mLockUnActiveImageFile;
    /**
     * Set by setIsLockActive and cleared by loadImage, so each state change asks for exactly one
     * image reload.
     */
    private boolean mIsLockStateChanged;
    private Paint mBluePaint;
    private Paint mOrangePaint;
    /**
     * Filled with mBluePaint or mOrangePaint as a rounded rectangle, while mLockOpenRectF is drawn
     * rotated only in the inactive state.
     */
    private RectF mRectF;
    private RectF mLockOpenRectF;

    public ParentalLockButton(Context context, File lockActiveImageFile, File lockUnActiveImageFile,
                              ParentalLockButtonListener parentalLockButtonListener) {
        super(context);

        mParentalLockButtonListener = parentalLockButtonListener;
        mLockActiveImageFile = lockActiveImageFile;
        mLockUnActiveImageFile = lockUnActiveImageFile;

        // FIT_XY stretches whichever image is loaded to the fixed measured size, which is taken
        // from the active image only.
        setScaleType(ScaleType.FIT_XY);

        initView();
    }

    /**
     * Order matters: mIsImageFilesExist must be set before initImageParameters reads it, and
     * initRectF must follow initImageParameters because the rectangles are fractions of mWidth and
     * mHeight.
     */
    private void initView() {
        mIsImageFilesExist = mLockActiveImageFile != null && mLockActiveImageFile.exists() && mLockUnActiveImageFile != null && mLockUnActiveImageFile.exists();

        initImageParameters();
        initPaints();
        initRectF();
        initOnClickAnimation();

    }

    private void initOnClickAnimation() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener may be null, in which case a click only plays the animation.
                if (mParentalLockButtonListener != null) {
                    mParentalLockButtonListener.onClickStarted();
                }

                if (mAnimationType == 1) {
                    GenAnimator.playStandUpAnimation(v, new Animator.AnimatorListener() {

                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }

                        // onClickEnd is sent only from here, so it fires when the animation ends
                        // but not when it is cancelled.
                        public void onAnimationEnd(Animator animation) {
                            if (mParentalLockButtonListener != null) {
                                mParentalLockButtonListener.onClickEnd();
                            }
                        }

                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }

            }
        });

    }

    private void loadImage() {
        // Loads when nothing is shown yet or after a state change; clearing the flag before the
        // request means the redraw caused by the arriving drawable does not start another load.
        if (getDrawable() == null || mIsLockStateChanged) {

            mIsLockStateChanged = false;

            if (mIsLockActive) {
                // Existence is checked again because the file may be gone since construction; if
                // it is, the previous drawable stays on screen.
                if (mLockActiveImageFile != null && mLockActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockActiveImageFile).into(ParentalLockButton.this);
                }
            } else {
                if (mLockUnActiveImageFile != null && mLockUnActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockUnActiveImageFile).into(ParentalLockButton.this);
                }
            }

        }
    }

    private void initImageParameters() {

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        mWidth = 178;
        mHeight = 128;

        mAnimationType = 1;

        // inJustDecodeBounds reads only the active image's dimensions without decoding its pixels,
        // and those replace the 178x128 default.
        if (mIsImageFilesExist) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mLockActiveImageFile.getAbsolutePath(), options);

            mWidth = options.outWidth;
            mHeight = options.outHeight;

        }

        // Example: the 178x128 default with a factor of 1.5 gives 267x192; the int cast drops any
        // fraction.
        mWidth = (int) (mWidth * scaleFactor);
        mHeight = (int) (mHeight * scaleFactor);


    }

    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));

        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setColor(Color.parseColor("#04a0e1"));

        mOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOrangePaint.setColor(Color.parseColor("#e59024"));

        // A software layer lets the shadow later set on mWhitePaint be rendered around drawn
        // shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    private void initRectF() {
        mRectF = new RectF(mWidth * 0.3539326f, mHeight * 0.47058824f, mWidth * 0.5730337f, mHeight * 0.6838235f);
        mLockOpenRectF = new RectF(mWidth * 0.5168539f, mHeight * 0.3897059f, mWidth * 0.6011236f, mHeight * 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed to mWidth by mHeight whatever the parent's measure specs ask for.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In image mode the drawable is drawn by super.onDraw and loadImage only keeps it current;
        // shape mode paints everything itself.
        if (!mIsImageFilesExist) {

            canvas.drawRect(mWidth * 0.10674157f, mHeight * 0.0f, mWidth * 0.11797753f, mHeight * 0.6397059f, mWhitePaint);
            canvas.drawRect(mWidth * 0.83707863f, mHeight * 0.0f, mWidth * 0.8483146f, mHeight * 0.45588234f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.76404494f, mHeight * 0.6911765f, mHeight * 0.30882353f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.14606741f, mHeight * 0.8088235f, mHeight * 0.19117647f, mWhitePaint);
            canvas.drawCircle(mWidth * 0.4241573f, mHeight * 0.5477941f, mHeight * 0.3632353f, mWhitePaint);
            canvas.drawRect(mWidth * 0.16292135f, mHeight * 0.8014706f, mWidth * 0.78651685f, mHeight * 1.0f, mWhitePaint);

            // Set a shadow
            mWhitePaint.setShadowLayer(2, 0.0f, 3f, 0xff7C7C7C);

            // The shadow applies only to the rotated circle drawn next and is cleared right after,
            // because mWhitePaint is shared and would otherwise shadow every later white shape and
            // the first ones on the next frame.
            float pivotX = mWidth * 0.46067417f;
            float pivotY = mHeight * 0.5294118f;
            // save and restoreToCount confine the -45 degree rotation to that single circle.
            int restoreCount = canvas.save();

            // Rotate the next element
            canvas.rotate(-45, pivotX, pivotY);
            canvas.drawCircle(pivotX, pivotY, mHeight * 0.30882353f, mWhitePaint);

            // Disable shadows before restoring
            mWhitePaint.setShadowLayer(0, 0, 0, 0);
            canvas.restoreToCount(restoreCount);

            // Both states draw the same two concentric circles and rectangle, differing only in
            // paint; the inactive state adds a white bar from mLockOpenRectF rotated about a pivot
            // to the right of the circles.
            if (mIsLockActive) {

                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.121323526f, mBluePaint);
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.067647055f, mWhitePaint);
                canvas.drawRect(mWidth * 0.41011235f, mHeight * 0.45588234f, mWidth * 0.51123595f, mHeight * 0.5882353f, mWhitePaint);

            } else {

                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.121323526f, mOrangePaint);
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.067647055f, mWhitePaint);
                canvas.drawRect(mWidth * 0.41011235f, mHeight * 0.45588234f, mWidth * 0.51123595f, mHeight * 0.5882353f, mWhitePaint);

                pivotX = mWidth * 0.55898875f;
                pivotY = mHeight * 0.44485295f;
                restoreCount = canvas.save();
                canvas.rotate(-45, pivotX, pivotY);
                canvas.drawRect(mLockOpenRectF, mWhitePaint);
                canvas.restoreToCount(restoreCount);

            }

            // The corner radius is derived from the width for both axes.
            canvas.drawRoundRect(mRectF, mWidth * 0.02247191f, mWidth * 0.02247191f, mIsLockActive ? mBluePaint : mOrangePaint);
            canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.55514705f, mHeight * 0.033088237f, mWhitePaint);
            canvas.drawRect(mWidth * 0.4550562f, mHeight * 0.5735294f, mWidth * 0.47191012f, mHeight * 0.6397059f, mWhitePaint);


        } else {
            loadImage();
        }
    }

    public void setIsLockActive(boolean isLockActive) {
        // Without this flag loadImage would see an existing drawable and keep showing the first
        // image.
        mIsLockStateChanged = true;
        mIsLockActive = isLockActive;
        invalidate();
    }

    /**
     * onClickStarted fires on every click, and onClickEnd only after the stand-up animation ends.
     */
    public interface ParentalLockButtonListener {
        void onClickStarted();

        void onClickEnd();
    }

}
